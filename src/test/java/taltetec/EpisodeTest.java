package taltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The rules that matching and naming rest on: markers, subtitles, languages, bad strings, distance, hash. */
public class EpisodeTest {

    private static Episode episode(String video) throws Exception {
        Episode e = new Episode();
        e.LevenshteinDistance = 2;
        e.setVideoFile(video, Gui.folder("rules", video).getPath());
        return e;
    }

    @Test
    public void seasonAndEpisodeAreReadFromEveryMarkerForm() throws Exception {
        String[][] cases = {
            {"House.S02E01.Acceptance.avi", "House", "2", "1", "Acceptance"},
            {"House.s2e01.Acceptance.avi", "House", "2", "1", "Acceptance"},
            {"Chuck.4x16.Cat.Squad.mkv", "Chuck", "4", "16", "Cat.Squad"},
            {"Lost [12x01] Pilot.mp4", "Lost", "12", "1", "Pilot"},
            {"The.Office.201.Name.mov", "The.Office", "2", "1", "Name"},
        };
        for (String[] c : cases) {
            Episode e = episode(c[0]);
            assertTrue(c[0], e.validEpisode);
            assertEquals(c[0], Arrays.asList(c[1], Integer.valueOf(c[2]), Integer.valueOf(c[3]), c[4]),
                    Arrays.asList(e.TVShow, e.Season, e.episodeNumber, e.EpisodeName));
        }
        Episode none = episode("Holiday.Video.avi");
        assertFalse(none.validEpisode);
        assertEquals(0, none.Season);
    }

    @Test
    public void subtitlesMatchOnShowDistanceSeasonAndEpisode() throws Exception {
        Episode e = episode("House.S02E01.Acceptance.avi");
        assertTrue(e.addSubtitleFile("House.S02E01.Acceptance.en.srt"));
        assertTrue(e.addSubtitleFile("Hosue.S02E01.eng.srt"));
        assertTrue(e.addSubtitleFile("House.S02E01.gr.sub"));
        assertTrue(e.addSubtitleFile("House.S02E01.srt"));
        assertFalse(e.addSubtitleFile("Hxxxe.S02E01.en.srt"));
        assertFalse(e.addSubtitleFile("House.S02E02.en.srt"));
        assertFalse(e.addSubtitleFile("House.S03E01.en.srt"));
        assertEquals(Arrays.asList("", "el", "en", "en"), sorted(e.getSubtitleLocales()));

        // Without a marker the whole names are compared.
        Episode plain = episode("Holiday.Video.avi");
        assertTrue(plain.addSubtitleFile("Holiday.Video.en.srt"));
        assertFalse(plain.addSubtitleFile("Other.Video.en.srt"));
    }

    private static Object sorted(java.util.List<?> list) {
        Object[] a = list.toArray();
        Arrays.sort(a);
        return Arrays.asList(a);
    }

    @Test
    public void namesFromSubtitlesReplaceTheVideosNames() throws Exception {
        Episode e = episode("House.S02E01.avi");
        e.showNameFromSubs = true;
        e.episodeNameFromSubs = true;
        assertTrue(e.addSubtitleFile("house.S02E01.Acceptance.Part.en.srt"));
        assertEquals("house", e.TVShow);
        assertEquals("Acceptance.Part", e.EpisodeName);
        assertTrue(e.addSubtitleFile("house.S02E01.Autopsy.srt"));
        assertEquals("Autopsy", e.EpisodeName);
    }

    @Test
    public void badStringsAreCutAsWholeWordsIgnoringCase() throws Exception {
        TalteTecView.badStrings.add("HDTV");
        try {
            assertEquals("Pilot.XviD.", episode("Show.S01E01.Pilot.hdtv.XviD.HDTV.avi").EpisodeName);
            assertEquals("Pilot.HDTVRip", episode("Show.S01E01.Pilot.HDTVRip.avi").EpisodeName);
        } finally {
            TalteTecView.badStrings.remove("HDTV");
        }
    }

    @Test
    public void levenshteinDistance() {
        StringDistance sd = new StringDistance();
        assertEquals(3, sd.LD("kitten", "sitting"));
        assertEquals(5, sd.LD("", "House"));
        assertEquals(0, sd.LD("House", "House"));
        assertEquals(1, sd.LD("House", "house"));
    }

    @Test
    public void openSubtitlesHashOfKnownFiles() throws Exception {
        // Values worked out apart from this code, for files whose byte i is i % 251.
        assertEquals("e19d5212c9812cd6", new OpenSubtitlesHasher().computeHash(patternFile(200000)));
        assertEquals("080f0a0f16111b82", new OpenSubtitlesHasher().computeHash(patternFile(1000)));
    }

    static File patternFile(int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i % 251);
        }
        File f = new File(Gui.folder("pattern-" + size), "video-" + size + ".mkv");
        Files.write(f.toPath(), bytes);
        return f;
    }
}
