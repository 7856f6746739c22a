/*
 * Calls the subtitle search client, the TVDB lookup and the XML parser directly, with no window,
 * and checks their results and their fallbacks. The Gui.standIn process runs for the whole class
 * and is destroyed afterwards. printed swaps System.out for a buffer around a Runnable and returns
 * what was written, since searchSubtitles reports its matches only by printing.
 */
package taltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** OpenSubtitles search and TheTVDB lookups against the stand-in of stubs/, and their error paths. */
public class ServicesTest {
    static Process standIn;

    @BeforeClass
    public static void start() throws Exception {
        standIn = Gui.standIn();
    }

    @AfterClass
    public static void stop() {
        standIn.destroy();
    }

    private static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void searchSubtitlesPrintsOneLinePerMatch() throws Exception {
        // Two files from EpisodeTest.patternFile; each expected line ends with the file's size, a
        // hash, and the season and episode.
        String house = EpisodeTest.patternFile(200000).getPath();
        String chuck = EpisodeTest.patternFile(70000).getPath();
        String found = printed(() -> new opensubtitlesClient().searchSubtitles(new String[]{house, chuck}, "eng,ell"));
        // One line per subtitle found, in the order of the files: two for the first, one for the
        // second.
        assertEquals("House.S07E14.720p.HDTV.X264-DIMENSION.srt-200000-e19d5212c9812cd6-S7-E14\n"
                + "House.S07E14.720p.HDTV.X264-DIMENSION.gr.srt-200000-e19d5212c9812cd6-S7-E14\n"
                + "Chuck.S04E16.720p.HDTV.X264-DIMENSION.srt-70000-5e14c98a3ffba87d-S4-E16\n", found);

        String other = new File(Gui.folder("unheld", "unheld.mkv"), "unheld.mkv").getPath();
        // A file with no match, and main with no arguments, each print the same not-found line.
        assertEquals("Subtitle NOT FOUND\n", printed(() -> new opensubtitlesClient().searchSubtitles(new String[]{other}, "all")));
        assertEquals("Subtitle NOT FOUND\n", printed(() -> {
            try {
                opensubtitlesClient.main(new String[0]);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        }));
    }

    @Test
    public void tvdbNamesFallBackWhenTheServiceLacksThemOrIsDown() throws Exception {
        TVDB_Episode held = new TVDB().getEpisodeInfo("The.Office", 1, 1);
        assertEquals("The Office", held.seriesName);
        assertEquals("Pilot", held.episodeName);
        // A series with a non-Latin name is looked up as well, and its episode name comes back in
        // that script.
        assertEquals("Επεισόδιο 1", new TVDB().getEpisodeInfo("Το.Νησί", 1, 1).episodeName);
        TVDB_Episode noEpisode = new TVDB().getEpisodeInfo("House", 9, 9);
        // A missing episode keeps the series name and gives an empty episode name.
        assertEquals("House", noEpisode.seriesName);
        assertEquals("", noEpisode.episodeName);
        TVDB_Episode noSeries = new TVDB().getEpisodeInfo("Unheld", 1, 1);
        // A series the service lacks gives back the name passed in.
        assertEquals("Unheld", noSeries.seriesName);
        assertEquals("", noSeries.episodeName);

        String port = System.getProperty("http.proxyPort");
        // A port is found free by binding and closing a socket, then set as the proxy port, so the
        // next lookup reaches nothing.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        }
        try {
            // With the service unreachable, the lookup still returns the series name and an empty
            // episode name instead of throwing.
            TVDB_Episode down = new TVDB().getEpisodeInfo("Chuck", 4, 16);
            assertEquals("Chuck", down.seriesName);
            assertEquals("", down.episodeName);
        } finally {
            // Puts back the proxy port the test started with, for the tests that follow.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void xmlParserGivesWhatWasReadBeforeBadXml() throws Exception {
        File bad = new File(Gui.folder("xml"), "bad.xml");
        // The second Series element is cut off mid-tag, so parsing fails after one complete
        // record.
        Files.write(bad.toPath(), ("<Data><Series><seriesid>7</seriesid><SeriesName>A</SeriesName></Series>"
                + "<Series><seriesid>8</seri").getBytes());
        XMLParser p = new XMLParser();
        p.startElement = "Series";
        p.endElement = "Series";
        List<?> read = p.getValue(bad.toURI().toString());
        // Only the record read before the failure is returned, as a map from child tag to text.
        assertEquals(1, read.size());
        assertEquals("7", ((Map<?, ?>) read.get(0)).get("seriesid"));
        // A file that does not exist gives an empty list.
        assertTrue(p.getValue(new File(bad.getParentFile(), "none.xml").toURI().toString()).isEmpty());
    }
}
