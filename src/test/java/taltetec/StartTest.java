/*
 * Checks the window from start to exit in a fixed order: the test names carry letter prefixes and
 * NAME_ASCENDING runs them a to e, so later tests see what earlier ones changed, and the last one
 * ends with exit. start saves preferences with known values before the launch, so a_ can compare
 * each control with them. Choosers, the settings dialog, help and about windows are opened by
 * clicks and found with Gui.showing, and Gui.waitFor polls until a change appears. The text and
 * items helpers read labels and combo box entries from components found by name.
 */
package taltetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.jdesktop.application.Application;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, folders, settings, help, about and saved preferences, in the running window. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static TalteTecView view;

    @BeforeClass
    public static void start() throws Exception {
        userPrefObject p = Gui.prefs();
        p.scanDir = "/tmp/src";
        p.destinationDir = "/tmp/dst";
        p.createFolderForShow = true;
        p.episodeNameFromTVDB = true;
        p.badStrings = new String[]{"HDTV"};
        // Two rename schemas and three folder names, with indexes 1 and 2, so a selected entry can
        // be told apart from the first.
        p.renameSchemaItems = new String[]{"{TVShow} {S}x{EE}", "{TVShow} S{SS}E{EE}"};
        p.folderNamesItems = new String[]{"F1", "F2", "F3"};
        p.episodeNameSchemeIndex = 1;
        p.folderNameSchemeIndex = 2;
        p.LevenshteinDistance = 3;
        new UserPreferences().setPrefs(p);
        view = Gui.launch();
    }

    private static String text(String name) throws Exception {
        Object c = Gui.find(name);
        // Buttons and menu items are AbstractButtons; any other name is read as a text field.
        return c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JTextField) c).getText();
    }

    private static String[] items(String name) throws Exception {
        JComboBox<?> box = Gui.find(name);
        String[] items = new String[box.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            // toString of each entry, so the combo boxes compare as plain strings.
            items[i] = box.getItemAt(i).toString();
        }
        return items;
    }

    @Test
    public void a_startShowsTheWindowFilledFromPreferences() throws Exception {
        assertEquals("TalteTec 1.0-1", view.getFrame().getTitle());
        assertEquals("Preview", text("btPreviewChanges"));
        assertEquals("Process files", text("btProccessFiles"));
        assertEquals("Create MKV", text("btCreateMKV"));
        assertEquals("Browse...", text("btChooseSrcDir"));
        assertEquals("Settings...", text("miSettings"));
        assertEquals("Exit", text("exitMenuItem"));
        assertEquals("Help", text("miHelp"));
        assertEquals("About...", text("aboutMenuItem"));
        assertEquals("Donate", ((JLabel) Gui.find("lbDonate")).getText());
        assertTrue(((JLabel) Gui.find("statusAnimationLabel")).getIcon() != null);

        assertEquals("/tmp/src", text("tfSourceDir"));
        assertEquals("/tmp/dst", text("tfDestinationDir"));
        assertTrue(((JCheckBox) Gui.find("cbCreateShowFolder")).isSelected());
        assertFalse(((JCheckBox) Gui.find("cbCreateSeasonFolder")).isSelected());
        assertTrue(((JCheckBox) Gui.find("cbUseTVDB")).isSelected());
        // The TVDB box is checked in the preferences, so the subtitle name box starts disabled.
        assertFalse(((JCheckBox) Gui.find("cbShowNameFromSubs")).isEnabled());
        assertArrayEquals(new String[]{"F1", "F2", "F3"}, items("cboxFolderNameScheme"));
        assertEquals(2, ((JComboBox<?>) Gui.find("cboxFolderNameScheme")).getSelectedIndex());
        assertEquals(1, ((JComboBox<?>) Gui.find("cbNameScheme")).getSelectedIndex());
        // The bad strings from the preferences end up in the static TalteTecView.badStrings set.
        assertTrue(TalteTecView.badStrings.contains("HDTV"));
        // Create MKV is expected to be enabled exactly when /usr/bin/mkvmerge is executable on
        // this machine.
        assertEquals(new File("/usr/bin/mkvmerge").canExecute(), ((AbstractButton) Gui.find("btCreateMKV")).isEnabled());
    }

    @Test
    public void b_bothFolderButtonsFillTheirFieldFromAChooser() throws Exception {
        for (String[] pair : new String[][]{{"btChooseSrcDir", "tfSourceDir"}, {"btChooseDDir", "tfDestinationDir"}}) {
            // The folder is named after the field it fills, giving each pass its own path.
            File dir = Gui.folder(pair[1]);
            Gui.click(Gui.find(pair[0]));
            JFileChooser chooser = Gui.showing(JFileChooser.class, null);
            Gui.edt(() -> {
                chooser.setSelectedFile(dir);
                chooser.approveSelection();
                return null;
            });
            // The field is set after the chooser closes, so the test waits for it instead of
            // reading it at once.
            Gui.waitFor("the chosen folder", () -> text(pair[1]).equals(dir.getPath()));
        }
    }

    /** Opens File > Settings and makes the same edits each time. */
    private static userSettings editSettings() throws Exception {
        Gui.click(Gui.find("miSettings"));
        userSettings dialog = Gui.showing(userSettings.class, null);
        // Edits every list in the dialog: one real and one blank bad string, a new rename schema,
        // the first folder name removed, an mkvmerge path that does not exist, and a distance of
        // 5.
        Gui.edt(() -> {
            ((JTextField) Gui.find("badStringsField")).setText("XviD");
            ((AbstractButton) Gui.find("badStringsAdd")).doClick();
            ((JTextField) Gui.find("badStringsField")).setText("  ");
            ((AbstractButton) Gui.find("badStringsAdd")).doClick();
            ((JTextField) Gui.find("renameSchemasField")).setText("{TVShow}.{S}x{EE}");
            ((AbstractButton) Gui.find("renameSchemasAdd")).doClick();
            ((JList<?>) Gui.find("folderNamesList")).setSelectedIndex(0);
            ((AbstractButton) Gui.find("folderNamesRemove")).doClick();
            ((JTextField) Gui.find("tfPathToMKVMerge")).setText("/nonexistent");
            ((JSpinner) Gui.find("spLevenshteinDistance")).setValue(5);
            return null;
        });
        return dialog;
    }

    @Test
    public void c_settingsOkAppliesTheEditsAndCancelLeavesAll() throws Exception {
        boolean mkvEnabled = ((AbstractButton) Gui.find("btCreateMKV")).isEnabled();
        userSettings dialog = editSettings();
        // Cancel must leave every control, the badStrings set and the Create MKV button as they
        // were.
        Gui.click(Gui.find("cancelButton"));
        Gui.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals(userSettings.RET_CANCEL, dialog.getReturnStatus());
        assertArrayEquals(new String[]{"F1", "F2", "F3"}, items("cboxFolderNameScheme"));
        assertEquals(2, items("cbNameScheme").length);
        assertFalse(TalteTecView.badStrings.contains("XviD"));
        assertEquals(mkvEnabled, ((AbstractButton) Gui.find("btCreateMKV")).isEnabled());

        userSettings ok = editSettings();
        // Before OK, the dialog holds one more bad string than the view: XviD, with the blank
        // entry not added.
        assertEquals(1, ok.badStringListModel.getSize() - TalteTecView.badStrings.size());
        Gui.click(Gui.find("okButton"));
        Gui.waitFor("the dialog to close", () -> !ok.isShowing());
        assertEquals(1, ok.getReturnStatus());
        // After OK, the first folder name is gone and the new schema is the third rename entry.
        assertArrayEquals(new String[]{"F2", "F3"}, items("cboxFolderNameScheme"));
        assertEquals("{TVShow}.{S}x{EE}", items("cbNameScheme")[2]);
        assertTrue(TalteTecView.badStrings.contains("XviD"));
        // The /nonexistent path disables Create MKV, and a preview does not turn it back on.
        assertFalse(((AbstractButton) Gui.find("btCreateMKV")).isEnabled());
        Gui.preview();
        assertFalse(((AbstractButton) Gui.find("btCreateMKV")).isEnabled());

        // The dialog opens with the applied values.
        Gui.click(Gui.find("miSettings"));
        userSettings again = Gui.showing(userSettings.class, null);
        // The dialog reopens with the applied path and distance.
        assertEquals("/nonexistent", ((JTextField) Gui.find("tfPathToMKVMerge")).getText());
        assertEquals(5, ((JSpinner) Gui.find("spLevenshteinDistance")).getValue());
        Gui.click(Gui.find("cancelButton"));
        Gui.waitFor("the dialog to close", () -> !again.isShowing());
    }

    @Test
    public void d_helpAndAboutOpenTheirWindows() throws Exception {
        Gui.click(Gui.find("miHelp"));
        JTextPane page = Gui.showing(JTextPane.class, "jTextPane1");
        // The page text arrives after the window opens, so the test waits for it.
        Gui.waitFor("the help page", () -> page.getText().contains("Create MKV"));
        Gui.edt(() -> {
            ((JFrame) page.getTopLevelAncestor()).dispose();
            return null;
        });
        // Help.main with null arguments opens the same page on its own.
        Help.main(null);
        Gui.waitFor("Help.main's page", () -> Gui.showing(JTextPane.class, "jTextPane1").getText().contains("Create MKV"));

        Gui.click(Gui.find("aboutMenuItem"));
        TalteTecAboutBox about = Gui.showing(TalteTecAboutBox.class, null);
        assertEquals("TalteTec", ((JLabel) Gui.find("appTitleLabel")).getText());
        assertEquals("1.0-1", ((JLabel) Gui.find("appVersionLabel")).getText());
        assertEquals("TalteTec", ((JLabel) Gui.find("appVendorLabel")).getText());
        assertEquals("http://taltetec.example/", ((JLabel) Gui.find("appHomepageLabel")).getText());
        assertTrue(((JLabel) Gui.find("appDescLabel")).getText().startsWith("Sorts TV episodes"));
        Gui.click(Gui.find("closeButton"));
        Gui.waitFor("the About box to close", () -> !about.isShowing());
    }

    @Test
    public void e_exitStoresEverySetting() throws Exception {
        // The test keeps its JVM: the exit is refused once the preferences are saved.
        Application.getInstance().addExitListener(new Application.ExitListener() {
            public boolean canExit(EventObject event) {
                return false;
            }

            public void willExit(EventObject event) {
            }
        });
        // Three controls are changed so the saved preferences differ from those written by start.
        Gui.edt(() -> {
            ((JTextField) Gui.find("tfSourceDir")).setText("/tmp/other");
            ((JCheckBox) Gui.find("cbCreateSeasonFolder")).setSelected(true);
            ((JComboBox<?>) Gui.find("cbNameScheme")).setSelectedIndex(2);
            return null;
        });
        Gui.click(Gui.find("exitMenuItem"));
        // The saving happens after the click returns, so the test polls until the new source
        // folder is read back.
        Gui.waitFor("the saved preferences", () -> "/tmp/other".equals(new UserPreferences().getPrefs().scanDir));
        userPrefObject p = new UserPreferences().getPrefs();
        assertEquals(text("tfDestinationDir"), p.destinationDir);
        // Show folders and TVDB come from start and season folders from this test; the subtitle
        // name flags are expected false while TVDB is on.
        assertTrue(p.createFolderForShow && p.createFolderForSeason && p.episodeNameFromTVDB);
        assertFalse(p.showNameFromSubs || p.episodeNameFromSubs);
        assertEquals(2, p.episodeNameSchemeIndex);
        // The saved lists are those now in the window, including the edits applied with OK in c_,
        // as are the mkvmerge path and the distance checked below.
        assertArrayEquals(items("cbNameScheme"), p.renameSchemaItems);
        assertArrayEquals(items("cboxFolderNameScheme"), p.folderNamesItems);
        assertEquals(TalteTecView.badStrings, new java.util.HashSet<>(java.util.Arrays.asList(p.badStrings)));
        assertEquals("/nonexistent", p.pathToMKVMerge);
        assertEquals(5, p.LevenshteinDistance);
    }
}
