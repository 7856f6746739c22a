/*
 * Drives the running window's preview through the source-folder field and the three name-source
 * check boxes, then reads back the table rows to see how the files in a folder are grouped into
 * episodes and named. The class launches the window once, from the preferences given by Gui.prefs,
 * and starts the process from Gui.standIn, which stop destroys after the last test. Every test
 * goes through preview: it builds a folder with Gui.folder, picks the boxes to check, and inspects
 * the returned Episode objects keyed by series label.
 */
package taltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The preview button, with names from the files, from the subtitles and from TheTVDB's stand-in. */
public class PreviewTest {
    /**
     * Static so the class-level hooks start and stop can reach the same process.
     */
    static Process standIn;

    @BeforeClass
    public static void start() throws Exception {
        // The preferences are saved before the launch, so the window opens with the values from
        // Gui.prefs.
        new UserPreferences().setPrefs(Gui.prefs());
        standIn = Gui.standIn();
        Gui.launch();
    }

    @AfterClass
    public static void stop() {
        standIn.destroy();
    }

    /** Previews the folder with only the named boxes checked; the rows by show name. */
    private static Map<String, Episode> preview(File dir, String... boxes) throws Exception {
        Gui.edt(() -> {
            ((JTextField) Gui.find("tfSourceDir")).setText(dir.getPath());
            // Each of the three boxes is set on every call, so a box checked by an earlier test or
            // by the preferences never carries over; any box not named in the arguments is
            // cleared.
            for (String box : new String[]{"cbShowNameFromSubs", "cbEpNameFromSubs", "cbUseTVDB"}) {
                ((JCheckBox) Gui.find(box)).setSelected(java.util.Arrays.asList(boxes).contains(box));
            }
            return null;
        });
        JTable table = Gui.preview();
        Map<String, Episode> rows = new HashMap<String, Episode>();
        for (int i = 0; i < table.getRowCount(); i++) {
            EpisodePanel panel = (EpisodePanel) table.getValueAt(i, 0);
            // Rows are keyed by the text of each panel's lbSeriesName label, so two rows with the
            // same series name would keep only the last; each test uses distinct shows.
            rows.put(((JLabel) Gui.find(panel, "lbSeriesName")).getText(), panel.episode);
        }
        return rows;
    }

    private static Set<Object> languages(Episode e) {
        return new HashSet<Object>(e.getSubtitleLocales());
    }

    @Test
    public void previewListsOneRowPerVideoWithItsSubtitles() throws Exception {
        File dir = Gui.folder("preview", "House.S02E01.Acceptance.avi", "House.S02E01.Acceptance.en.srt",
                "House.S02E01.Acceptance.gr.srt", "Chuck.4x16.Chuck.Versus.the.Cat.Squad.HDTV-XOR.mkv",
                "Chuck.4x16.srt", "Lost.S01E01.Pilot.en.srt", "notes.txt");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured because the unmatched subtitle is reported only on standard output;
        // the finally restores the stream even if the preview throws.
        System.setOut(new PrintStream(printed, true));
        Map<String, Episode> rows;
        try {
            rows = preview(dir);
        } finally {
            System.setOut(out);
        }
        // Seven files give two rows: notes.txt yields no row, and the Lost subtitle has no video,
        // so it appears only as an UNUSED FILE line.
        assertEquals(2, rows.size());
        Episode house = rows.get("House");
        assertEquals(2, house.Season);
        assertEquals(1, house.episodeNumber);
        assertEquals("Acceptance", house.EpisodeName);
        // The gr suffix is expected to come back as the locale code el.
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("en", "el")), languages(house));
        Episode chuck = rows.get("Chuck");
        assertEquals(4, chuck.Season);
        assertEquals(16, chuck.episodeNumber);
        assertEquals("Chuck.Versus.the.Cat.Squad.HDTV-XOR", chuck.EpisodeName);
        // Chuck.4x16.srt has no language suffix, so its locale is the empty string; the episode
        // name keeps the dots and the release tag after 4x16.
        assertEquals(new HashSet<Object>(java.util.Arrays.asList("")), languages(chuck));
        assertTrue(printed.toString().contains("UNUSED FILE:Lost.S01E01.Pilot.en.srt"));
    }

    @Test
    public void fromSubtitlesBoxesTakeTheNamesFromTheSubtitle() throws Exception {
        File dir = Gui.folder("from-subtitles", "House.S02E01.avi", "house.S02E01.Acceptance.en.srt");
        // With no box checked, the name comes from the video alone, and House.S02E01.avi has none.
        Episode plain = preview(dir).get("House");
        assertEquals("", plain.EpisodeName);
        // With both subtitle boxes checked, the row is keyed by the subtitle's lower-case show
        // name, house.
        Episode named = preview(dir, "cbShowNameFromSubs", "cbEpNameFromSubs").get("house");
        assertEquals("Acceptance", named.EpisodeName);
    }

    @Test
    public void tvdbBoxTakesSeriesAndEpisodeNamesFromTheService() throws Exception {
        File dir = Gui.folder("tvdb", "House.S02E01.avi", "Chuck.4x16.Chuck.Versus.the.Cat.Squad.HDTV-XOR.mkv",
                "The.Office.S01E01.avi", "Unheld.Show.S01E02.Some.Name.avi");
        JCheckBox tvdb = Gui.find("cbUseTVDB");
        Gui.edt(() -> {
            tvdb.setSelected(false);
            return null;
        });
        // A mouse click, not setSelected, so the box's listeners run and disable the two subtitle
        // boxes.
        Gui.mouseClick(tvdb);
        assertTrue(tvdb.isSelected());
        assertFalse(((JCheckBox) Gui.find("cbShowNameFromSubs")).isEnabled());
        assertFalse(((JCheckBox) Gui.find("cbEpNameFromSubs")).isEnabled());

        Map<String, Episode> rows = preview(dir, "cbUseTVDB");
        assertEquals("Acceptance", rows.get("House").EpisodeName);
        assertEquals("Chuck Versus the Cat Squad", rows.get("Chuck").EpisodeName);
        assertEquals("Pilot", rows.get("The Office").EpisodeName);
        // A show the service does not hold keeps its dotted name and gets an empty episode name.
        assertEquals("", rows.get("Unheld.Show").EpisodeName);
    }

    @Test
    public void anEmptyOrMissingFolderGivesAnEmptyList() throws Exception {
        assertTrue(preview(Gui.folder("empty")).isEmpty());
        // A folder that does not exist gives no rows and no error.
        assertTrue(preview(new File("target/folders/missing")).isEmpty());
    }
}
