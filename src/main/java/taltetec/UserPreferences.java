/*
 * Saves a userPrefObject to the current user's java.util.prefs node for this package and builds a
 * new one from it. Single values are stored under named keys. Each of the three string lists goes
 * in its own child node with keys "0", "1", and so on. That node is cleared first, so a shorter
 * list leaves no old entries behind. getPrefs reads the same keys back with fixed defaults and
 * sizes each array by the child node's key count. Each method sets Prefs itself, so they can be
 * called in any order.
 */
package taltetec;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserPreferences {
    /**
     * Reassigned at the start of both setPrefs and getPrefs, so it never carries a node from one
     * call to the next.
     */
    private Preferences Prefs;
    
    /**
     * userprefs, its string fields and its three arrays must be non-null, because Preferences.put
     * rejects a null value and the for-each loops walk each array.
     */
    public void setPrefs(userPrefObject userprefs) {
        Prefs = Preferences.userNodeForPackage(this.getClass());
        Prefs.put("scanDir",userprefs.scanDir);
        Prefs.put("destinationDir",userprefs.destinationDir);
        Prefs.putBoolean("createFolderForSeason",userprefs.createFolderForSeason);
        Prefs.putBoolean("createFolderForShow",userprefs.createFolderForShow);
        Prefs.putBoolean("episodeNameFromSubs",userprefs.episodeNameFromSubs);
        Prefs.putBoolean("episodeNameFromTVDB",userprefs.episodeNameFromTVDB);
        Prefs.putBoolean("showNameFromSubs",userprefs.showNameFromSubs);
        Prefs.putInt("episodeNameSchemeIndex",userprefs.episodeNameSchemeIndex);
        Prefs.putInt("folderNameSchemeIndex",userprefs.folderNameSchemeIndex);
        Prefs.put("pathToMKVMerge",userprefs.pathToMKVMerge);
        Prefs.putInt("LevenshteinDistance", userprefs.LevenshteinDistance);
        
        // The path is built from the package node's name, so for package taltetec this resolves
        // to /taltetec/badStrings, a child of Prefs.
        Preferences badStrings = Preferences.userRoot().node(Prefs.name() + "/badStrings");
        // Without the clear, an old list of 5 replaced by one of 3 would keep keys "3" and "4",
        // and getPrefs would count them. A clear failure is logged and writing goes on.
        try {
            badStrings.clear();
        } catch (BackingStoreException ex) {
            Logger.getLogger(UserPreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Keys follow array order from "0" to "n-1", which are the positions getPrefs reads back.
        int idx=0;
        for(String badString: userprefs.badStrings) {
            badStrings.put(String.valueOf(idx++), badString);
        }
        
        // Uses the same clear-then-number scheme as badStrings, in its own child node.
        Preferences folderNameSchemes = Preferences.userRoot().node(Prefs.name() + "/folderNameSchemes");
        try {
            folderNameSchemes.clear();
        } catch (BackingStoreException ex) {
            Logger.getLogger(UserPreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
        idx=0;
        for(String folderNameScheme: userprefs.folderNamesItems) {
            folderNameSchemes.put(String.valueOf(idx++), folderNameScheme);
        }
        
        Preferences renameSchemes = Preferences.userRoot().node(Prefs.name() + "/renameSchemes");
        try {
            renameSchemes.clear();
        } catch (BackingStoreException ex) {
            Logger.getLogger(UserPreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
        idx=0;
        for(String renameScheme: userprefs.renameSchemaItems) {
            renameSchemes.put(String.valueOf(idx++), renameScheme);
        }
    }
    
    /**
     * Builds a fresh object on each call. Any key that was never saved falls back to the default
     * given in its get call.
     */
    public userPrefObject getPrefs() {

        userPrefObject userprefs = new userPrefObject();
        Prefs = Preferences.userNodeForPackage(this.getClass());
        // A missing scanDir reads as null, while a missing destinationDir or pathToMKVMerge reads
        // as an empty string.
        userprefs.scanDir = Prefs.get("scanDir", null);
        userprefs.destinationDir = Prefs.get("destinationDir", "");
        userprefs.createFolderForSeason=Prefs.getBoolean("createFolderForSeason",false);
        userprefs.createFolderForShow=Prefs.getBoolean("createFolderForShow",false);
        userprefs.episodeNameFromSubs=Prefs.getBoolean("episodeNameFromSubs",false);
        userprefs.episodeNameFromTVDB=Prefs.getBoolean("episodeNameFromTVDB",false);
        userprefs.showNameFromSubs=Prefs.getBoolean("showNameFromSubs",false);
        userprefs.episodeNameSchemeIndex=Prefs.getInt("episodeNameSchemeIndex",0);
        userprefs.folderNameSchemeIndex=Prefs.getInt("folderNameSchemeIndex",0);
        userprefs.pathToMKVMerge=Prefs.get("pathToMKVMerge","");
        // The distance is 2 when none has been saved.
        userprefs.LevenshteinDistance = Prefs.getInt("LevenshteinDistance", 2);

        Preferences badStrings;
        badStrings = Preferences.userRoot().node(Prefs.name() + "/badStrings");
        int idx=0;
        String[] keys;
        try {
            // If the keys can't be listed, the list comes back empty and the rest of the settings
            // still load.
            keys = badStrings.keys();
        } catch (BackingStoreException ex) {
            keys = new String[0];
            Logger.getLogger(UserPreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The array length equals the stored key count, so three saved entries give keys "0", "1",
        // "2" and an array of 3.
        userprefs.badStrings=new String[keys.length];
        // Entries are read by position, "0", "1" and so on, since keys() may list "10" before
        // "2". A key removed between listing and reading gives "".
        for(String key: keys) {
            // Java evaluates the array index before the right-hand side. With idx 0, slot 0 gets
            // key "0", and only then does idx become 1.
            userprefs.badStrings[idx]=badStrings.get(String.valueOf(idx++), "");
        }
        
        Preferences folderNameSchemes;
        folderNameSchemes = Preferences.userRoot().node(Prefs.name() + "/folderNameSchemes");
        idx=0;
        try {
            keys = folderNameSchemes.keys();
        } catch (BackingStoreException ex) {
            keys = new String[0];
            Logger.getLogger(UserPreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
        userprefs.folderNamesItems=new String[keys.length];
        // Reads by position in the same way as badStrings.
        for(String key: keys) {
            userprefs.folderNamesItems[idx]=folderNameSchemes.get(String.valueOf(idx++), "");
        }
        
        Preferences renameSchemes;
        renameSchemes = Preferences.userRoot().node(Prefs.name() + "/renameSchemes");
        idx=0;
        try {
            keys = renameSchemes.keys();
        } catch (BackingStoreException ex) {
            keys = new String[0];
            Logger.getLogger(UserPreferences.class.getName()).log(Level.SEVERE, null, ex);
        }
        userprefs.renameSchemaItems=new String[keys.length];
        for(String key: keys) {
            userprefs.renameSchemaItems[idx]=renameSchemes.get(String.valueOf(idx++), "");
        }
        
        return userprefs;
    }
}
