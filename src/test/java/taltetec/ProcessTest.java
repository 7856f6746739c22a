/*
 * Runs whole Process files and Create MKV jobs through the window and checks the files they leave
 * on disk. The run helper fills the source and destination fields, the two folder boxes and the
 * copy or move choice, previews, clicks the named button and then polls until view.ept holds a new
 * task that is done and the stop button is hidden; files are read only after that. The mkv test
 * needs mkvmerge on the path. The last test calls fileCopy directly, with filePair objects built
 * through their constructor by reflection with setAccessible.
 */
package taltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Process files and Create MKV, after a preview in the window. */
public class ProcessTest {
    /**
     * Kept from launch so tests can watch its ept task and call fileCopy on it.
     */
    static TalteTecView view;

    @BeforeClass
    public static void start() throws Exception {
        new UserPreferences().setPrefs(Gui.prefs());
        view = Gui.launch();
    }

    /** Sets the form as a user would, previews, clicks the button and waits for the run to end. */
    private static JTable run(File src, File dst, boolean folders, boolean move, String button) throws Exception {
        Gui.edt(() -> {
            ((JTextField) Gui.find("tfSourceDir")).setText(src.getPath());
            ((JTextField) Gui.find("tfDestinationDir")).setText(dst.getPath());
            ((JCheckBox) Gui.find("cbCreateShowFolder")).setSelected(folders);
            ((JCheckBox) Gui.find("cbCreateSeasonFolder")).setSelected(folders);
            ((AbstractButton) Gui.find(move ? "rbMoveFiles" : "rbCopyFiles")).setSelected(true);
            return null;
        });
        JTable table = Gui.preview();
        // The task present before the click is remembered, so the wait cannot pass on a finished
        // task left by an earlier run.
        TalteTecView.processEpisodesTask before = view.ept;
        Gui.click(Gui.find(button));
        // All three conditions are needed: a new task, finished, and the stop button hidden again.
        Gui.waitFor("the run to end", () -> view.ept != before && view.ept.isDone()
                && !((AbstractButton) Gui.find("btStopProcessing")).isVisible());
        return table;
    }

    private static String read(File f) throws Exception {
        // Uses the platform default charset, which is enough for the ASCII contents these tests
        // write.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void processCopiesRenamedIntoShowAndSeasonFolders() throws Exception {
        File src = Gui.folder("copy-src", "House.S02E01.Acceptance.avi", "House.S02E01.Acceptance.en.srt",
                "House.S02E01.Acceptance.gr.srt", "Chuck.4x16.Chuck.Versus.the.Cat.Squad.mkv", "Chuck.4x16.en.srt");
        File dst = Gui.folder("copy-dst");
        JTable table = run(src, dst, true, false, "btProccessFiles");
        File house = new File(dst, "House/House Season 02");
        // Dots become spaces in the S02E01 form, and the gr subtitle is expected under the el
        // suffix.
        for (String f : new String[]{"House S02E01 Acceptance.avi", "House S02E01 Acceptance.en.srt", "House S02E01 Acceptance.el.srt"}) {
            assertTrue(f, new File(house, f).isFile());
        }
        // Chuck.4x16.en.srt is paired with the Chuck video and takes the video's episode name,
        // dots kept.
        assertTrue(new File(dst, "Chuck/Chuck Season 04/Chuck S04E16 Chuck.Versus.the.Cat.Squad.en.srt").isFile());
        // Copy mode leaves the sources in place.
        assertTrue(new File(src, "House.S02E01.Acceptance.avi").isFile());
        for (int row = 0; row < table.getRowCount(); row++) {
            // Every processed row's panel is expected to turn light gray.
            assertEquals(Color.LIGHT_GRAY, ((EpisodePanel) table.getValueAt(row, 0)).getBackground());
        }

        // A second run copies a new subtitle and leaves what is there.
        Files.write(new File(house, "House S02E01 Acceptance.en.srt").toPath(), "kept".getBytes());
        Files.write(new File(src, "House.S02E01.Acceptance.es.srt").toPath(), "new".getBytes());
        run(src, dst, true, false, "btProccessFiles");
        // The new es subtitle is copied in beside the earlier ones.
        assertEquals("new", read(new File(house, "House S02E01 Acceptance.es.srt")));
        // The existing en file keeps the marker, so the second run did not overwrite it.
        assertEquals("kept", read(new File(house, "House S02E01 Acceptance.en.srt")));
    }

    @Test
    public void moveTakesTheSourcesAndLeavesOddNamesAsTheyAre() throws Exception {
        File src = Gui.folder("move-src", "Show.S01E01.Pilot.avi", "Show.S01E01.Pilot.en.srt", "holiday.avi");
        File dst = Gui.folder("move-dst");
        run(src, dst, true, true, "btProccessFiles");
        assertTrue(new File(dst, "Show/Show Season 01/Show S01E01 Pilot.avi").isFile());
        assertTrue(new File(dst, "Show/Show Season 01/Show S01E01 Pilot.en.srt").isFile());
        // holiday.avi has no season and episode pattern, so it is moved to the destination root
        // under its own name.
        assertTrue(new File(dst, "holiday.avi").isFile());
        // Move mode empties the source folder, the odd file included.
        assertEquals(0, src.list().length);
    }

    @Test
    public void createMkvMuxesEachVideoWithItsSubtitles() throws Exception {
        File src = Gui.folder("mkv-src", "House.S02E01.Acceptance.en.srt", "House.S02E01.Acceptance.gr.srt", "track.srt");
        // mkvmerge builds the video from a single subtitle track, so the file already holds one
        // subtitle before the job adds two; track.srt is then deleted so it is not paired again.
        assertEquals(0, new ProcessBuilder("mkvmerge", "-q", "-o", new File(src, "House.S02E01.Acceptance.mkv").getPath(),
                new File(src, "track.srt").getPath()).inheritIO().start().waitFor());
        new File(src, "track.srt").delete();
        File dst = Gui.folder("mkv-dst");
        assertTrue(((AbstractButton) Gui.find("btCreateMKV")).isEnabled());
        run(src, dst, false, false, "btCreateMKV");

        File mkv = new File(dst, "House S02E01 Acceptance.mkv");
        Process p = new ProcessBuilder("mkvmerge", "-J", mkv.getPath()).start();
        String json = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        Matcher subtitles = Pattern.compile("\"type\":\\s*\"subtitles\"").matcher(json);
        int count = 0;
        while (subtitles.find()) {
            count++;
        }
        // Three subtitle tracks: the one built in plus the en and gr files.
        assertEquals(3, count);
        // The added tracks carry the three-letter codes eng and gre, and the English one is given
        // a track name.
        assertTrue(json, Pattern.compile("\"language\":\\s*\"eng\"").matcher(json).find());
        assertTrue(json, Pattern.compile("\"language\":\\s*\"gre\"").matcher(json).find());
        assertTrue(json, json.contains("\"track_name\": \"English\""));
    }

    @Test
    public void fileCopySkipsAnExistingDestinationAndGoesOn() throws Exception {
        File dir = Gui.folder("skip", "a.srt", "b.srt", "old.srt");
        Constructor<TalteTecView.filePair> pair = TalteTecView.filePair.class
                .getDeclaredConstructor(TalteTecView.class, File.class, File.class);
        pair.setAccessible(true);
        Set<TalteTecView.filePair> queue = new LinkedHashSet<TalteTecView.filePair>();
        // old.srt is overwritten after the pairs are made and before fileCopy, so the first pair's
        // destination already exists when the copy starts.
        queue.add(pair.newInstance(view, new File(dir, "a.srt"), new File(dir, "old.srt")));
        queue.add(pair.newInstance(view, new File(dir, "b.srt"), new File(dir, "new.srt")));
        Files.write(new File(dir, "old.srt").toPath(), "old".getBytes());
        // Makes sure view.ept holds a task before fileCopy is called outside any run.
        if (view.ept == null) {
            view.ept = view.new processEpisodesTask();
        }
        view.fileCopy(queue, false);
        // The existing destination keeps its content, and the copy still goes on to the second
        // pair.
        assertEquals("old", read(new File(dir, "old.srt")));
        assertEquals(read(new File(dir, "b.srt")), read(new File(dir, "new.srt")));
    }
}
