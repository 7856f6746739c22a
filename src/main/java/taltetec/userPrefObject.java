/*
 * Plain data holder for the settings UserPreferences saves and loads; package-private fields are
 * read and written directly and start at Java's defaults.
 */
package taltetec;

public class userPrefObject {
    String scanDir;
    String destinationDir;
    int folderNameSchemeIndex;
    int episodeNameSchemeIndex;
    boolean showNameFromSubs;
    boolean episodeNameFromSubs;
    boolean episodeNameFromTVDB;
    boolean createFolderForShow;
    boolean createFolderForSeason;
    String pathToMKVMerge;
    String[] badStrings;
    String[] renameSchemaItems;
    String[] folderNamesItems;
    int LevenshteinDistance;
}
