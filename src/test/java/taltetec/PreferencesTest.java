package taltetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A full userPrefObject stored through UserPreferences and read back. */
public class PreferencesTest {

    @Test
    public void everySettingComesBackInItsOrder() {
        userPrefObject p = new userPrefObject();
        p.scanDir = "/videos/in";
        p.destinationDir = "/videos/out";
        p.folderNameSchemeIndex = 1;
        p.episodeNameSchemeIndex = 10;
        p.showNameFromSubs = true;
        p.episodeNameFromSubs = true;
        p.episodeNameFromTVDB = true;
        p.createFolderForShow = true;
        p.createFolderForSeason = true;
        p.pathToMKVMerge = "/opt/mkvtoolnix";
        p.badStrings = new String[]{"HDTV", "XviD", "720p"};
        p.renameSchemaItems = new String[12];
        for (int i = 0; i < 12; i++) {
            p.renameSchemaItems[i] = "{TVShow} scheme " + i;
        }
        p.folderNamesItems = new String[]{"Season {S}", "S{SS}"};
        p.LevenshteinDistance = 4;
        new UserPreferences().setPrefs(p);

        userPrefObject q = new UserPreferences().getPrefs();
        assertEquals(p.scanDir, q.scanDir);
        assertEquals(p.destinationDir, q.destinationDir);
        assertEquals(p.folderNameSchemeIndex, q.folderNameSchemeIndex);
        assertEquals(p.episodeNameSchemeIndex, q.episodeNameSchemeIndex);
        assertArrayEquals(new boolean[]{true, true, true, true, true}, new boolean[]{q.showNameFromSubs,
            q.episodeNameFromSubs, q.episodeNameFromTVDB, q.createFolderForShow, q.createFolderForSeason});
        assertEquals(p.pathToMKVMerge, q.pathToMKVMerge);
        assertArrayEquals(p.badStrings, q.badStrings);
        assertArrayEquals(p.renameSchemaItems, q.renameSchemaItems);
        assertArrayEquals(p.folderNamesItems, q.folderNamesItems);
        assertEquals(4, q.LevenshteinDistance);

        // A shorter list leaves none of the longer one behind.
        p.badStrings = new String[]{"DVDRip"};
        new UserPreferences().setPrefs(p);
        assertArrayEquals(p.badStrings, new UserPreferences().getPrefs().badStrings);
    }
}
