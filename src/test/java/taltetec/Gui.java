package taltetec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jdesktop.application.Application;

/** Test helpers: start the application, find its components by name, click and wait like a user. */
final class Gui {
    private Gui() {
    }

    /** Launches TalteTecApp as main does and returns the view it shows. */
    static TalteTecView launch() throws Exception {
        TalteTecApp.main(new String[0]);
        edt(() -> null); // the launch runs on the event thread, before this
        waitFor("the main window", () -> TalteTecApp.getApplication().getMainFrame().isShowing());
        return (TalteTecView) TalteTecApp.getApplication().getMainView();
    }

    static <T> T edt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls on the event thread; an exception, as from a page still loading, counts as not yet. */
    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        Exception last = null;
        while (true) {
            try {
                if (edt(() -> condition.holds())) {
                    return;
                }
            } catch (Exception ex) {
                last = ex;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            Thread.sleep(50);
        }
    }

    /** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
    static void click(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The component with that name in the frame or in any showing window. */
    @SuppressWarnings("unchecked")
    static <T extends Component> T find(String name) throws Exception {
        return (T) edt(() -> {
            for (Window w : Window.getWindows()) {
                Component c = find(w, name, Component.class);
                if (c != null && (w.isShowing() || w == TalteTecApp.getApplication().getMainFrame())) {
                    return c;
                }
            }
            throw new AssertionError("no component named " + name);
        });
    }

    static <T extends Component> T find(Component root, String name) {
        @SuppressWarnings("unchecked")
        T found = (T) find(root, name, Component.class);
        return found;
    }

    /** The first component of that type (and name, if not null) in the showing windows. */
    static <T extends Component> T showing(Class<T> type, String name) throws Exception {
        T[] found = (T[]) new Component[1];
        waitFor("a " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && found[0] == null) {
                    found[0] = find(w, name, type);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Component> T find(Component c, String name, Class<T> type) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
            return type.cast(c);
        }
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component k : kids) {
            T t = find(k, name, type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Clicks with the mouse, so that mouse listeners hear it too. */
    static void mouseClick(Component c) throws Exception {
        edt(() -> {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 2, 2, 1, false, MouseEvent.BUTTON1));
            }
            return null;
        });
    }

    /** Preferences as a first start finds them, to be changed by a test before it launches. */
    static userPrefObject prefs() {
        userPrefObject p = new userPrefObject();
        p.scanDir = "";
        p.destinationDir = "";
        p.pathToMKVMerge = "";
        p.badStrings = new String[0];
        p.renameSchemaItems = new String[0];
        p.folderNamesItems = new String[0];
        p.LevenshteinDistance = 2;
        return p;
    }

    /** Clicks Preview and waits for the new episode list to be laid out, every row in sight. */
    static JTable preview() throws Exception {
        JTable table = find("tblEpisodeList");
        TableModel before = table.getModel();
        click(find("btPreviewChanges"));
        waitFor("the preview", () -> table.getModel() != before && ((AbstractButton) find("btPreviewChanges")).isEnabled()
                && table.getHeight() == table.getRowCount() * table.getRowHeight());
        return table;
    }

    /** A new folder under target/ holding the named files, each with a line of text. */
    static File folder(String name, String... files) throws IOException {
        File dir = new File("target/folders/" + name).getAbsoluteFile();
        if (dir.exists()) {
            Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        dir.mkdirs();
        for (String f : files) {
            Files.write(new File(dir, f).toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes());
        }
        return dir;
    }

    /** Starts the stand-in server of stubs/ and points the JVM's HTTP proxy at it. */
    static Process standIn() throws IOException {
        Process p = new ProcessBuilder("python3", "stubs/standin.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", line.substring("port ".length()));
        return p;
    }
}
