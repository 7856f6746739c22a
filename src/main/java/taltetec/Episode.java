/*
 * Parses a TV release file name into show, season, episode and episode name, then gathers subtitle
 * files whose names match that video. setVideoFile must run first, because addSubtitleFile
 * compares each subtitle's parsed name with the fields that setVideoFile fills. The option flags
 * choose whether names come from the file, from the subtitles, or from a TVDB lookup that
 * overwrites both.
 */
package taltetec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Episode {
    String TVShow;
    int Season;
    int episodeNumber;
    String EpisodeName;
    VideoFile Video = new VideoFile();
    Set<SubtitleFile> Subtitles = new HashSet<SubtitleFile>();
    //Options
    Boolean episodeNameFromSubs = false;
    Boolean episodeNameFromTVDB = false;
    Boolean showNameFromSubs = false;
    Boolean validEpisode = false;
    /**
     * Holds the same set object as TalteTecView.badStrings, so changes to that set's contents show
     * up here.
     */
    Set<String> badStrings = TalteTecView.badStrings;
    int LevenshteinDistance;

    /**
     * Strips a trailing dash part, a leading dash, surrounding spaces and one leading dot. For
     * example, " -House- " loses its last dash and what follows, giving " -House", then everything
     * up to its first dash, and is trimmed to "House".
     */
    public String chunkCleanUp(String chunk){
        if (chunk.trim().matches(".*\\-$")) {
            chunk = chunk.substring(0, chunk.lastIndexOf( '-' ));
        }
        if (chunk.trim().matches("^\\-.*")) {
            chunk = chunk.substring(chunk.indexOf( '-' )+1);
        }

        return chunk.trim().replaceFirst("^\\.", "");
    }

    /**
     * Each entry is spliced into a regex, so its metacharacters act as regex syntax, and it is
     * removed case-insensitively as a whole word. Runs of dots then collapse: "Pilot.HDTV.XviD"
     * with HDTV and XviD listed becomes "Pilot.." and then "Pilot.".
     */
    public String episodeNameReleaseCleanup(String e){
        for (String badString : badStrings){
            e = e.replaceAll("(?i)\\b" + badString + "\\b","");
        }
        return e.replaceAll("[.]{2,}", ".");

    }

    private TVShowFile filenameDisect(String filename){
        TVShowFile tvsf = new TVShowFile();

        String filenameElements[] = filename.split("[ .\\[\\]]");

        // Splits around a season/episode marker bounded by separators, such as ".S02E01.", leaving
        // the show name before it and the rest after it; with no marker the array has one element.
        String showepname[] = filename.split("[. _\\[](([Ss][0-9]?[0-9][Ee])|([0-9]?[0-9][Xx])|([0-9]))[0-9][0-9][\\]. _]");

//        Show Name and Episode Name
        tvsf.TVShow = chunkCleanUp(showepname[0]);

        if(showepname.length > 1){
//            Assume that the filename disection has captured an episode. EL: House.S02E01.HDTV-Xor.avi
            tvsf.validEpisode = true;
            if (!episodeNameFromTVDB){
                // Drops the extension at the last dot, so "HDTV-Xor.avi" becomes "HDTV-Xor"; with
                // no dot the name becomes empty.
                tvsf.EpisodeName = chunkCleanUp(showepname[1].substring(0,showepname[1].lastIndexOf('.')==-1? 0 : showepname[1].lastIndexOf('.'))) ;
                tvsf.EpisodeName = episodeNameReleaseCleanup(tvsf.EpisodeName);
            }
        }

        // Each token matching a marker form overwrites Season and Episode, so the last one wins;
        // "S02E01" gives season 2, episode 1.
        for(int pos = 0; pos < filenameElements.length; pos++){
            if (filenameElements[pos].matches("^(([Ss][0-9]?[0-9][Ee])|([0-9]?[0-9][Xx])|([0-9]))[0-9][0-9]$")){
                if (filenameElements[pos].matches("[0-9][Xx][0-9][0-9]")){
                    tvsf.Season = Integer.parseInt(filenameElements[pos].substring(0, 1));
                    tvsf.Episode = Integer.parseInt(filenameElements[pos].substring(2, 4));
                }
                if (filenameElements[pos].matches("[0-9][0-9][Xx][0-9][0-9]")){
                    tvsf.Season = Integer.parseInt(filenameElements[pos].substring(0, 2));
                    tvsf.Episode = Integer.parseInt(filenameElements[pos].substring(3, 5));
                }
                if (filenameElements[pos].matches("[Ss][0-9][0-9][Ee][0-9][0-9]")){
                    tvsf.Season = Integer.parseInt(filenameElements[pos].substring(1, 3));
                    tvsf.Episode = Integer.parseInt(filenameElements[pos].substring(4, 6));
                }
                if (filenameElements[pos].matches("[Ss][0-9][Ee][0-9][0-9]")){
                    tvsf.Season = Integer.parseInt(filenameElements[pos].substring(1, 2));
                    tvsf.Episode = Integer.parseInt(filenameElements[pos].substring(3, 5));
                }
                // A bare three-digit token is read as one season digit and two episode digits, so
                // "205" gives season 2, episode 5.
                if (filenameElements[pos].matches("^[0-9][0-9][0-9]$")){
                    tvsf.Season = Integer.parseInt(filenameElements[pos].substring(0,1));
                    tvsf.Episode = Integer.parseInt(filenameElements[pos].substring(1,3));
                }
            }
        }

        return tvsf;
    }

    private String replaceFSInvalidChars(String episodeName){
//        Prohibited characters	/ : * ? " < > | ^
        return episodeName.replaceAll("[\\/:*?\"<>|^]", " ");

    }

    class VideoFile{
        String Filename;
        String Hash;
        long Size;

    }

    class SubtitleFile{
        String Filename;
        String Language = null;
    }

    public static class TVShowFile{
        String Filename = "";
        String TVShow = "";
        int Season = 0;
        int Episode = 0;
        String EpisodeName = "";
        boolean used = false;
        private boolean validEpisode  = false;
    }
    
    /**
     * Option flags must be set first, as parsing and the final step read episodeNameFromTVDB. Size
     * comes from the file under vpath; an IOException while hashing is logged and leaves Hash as
     * it was.
     */
    public void setVideoFile(String Filename, String vpath){
        Video.Filename = Filename;
        TVShowFile tvsf = filenameDisect(Filename);
        TVShow = tvsf.TVShow;
        Season = tvsf.Season;
        episodeNumber = tvsf.Episode;
        EpisodeName = tvsf.EpisodeName;
        validEpisode = tvsf.validEpisode;

        File f = new File(vpath + File.separator + Filename);
        OpenSubtitlesHasher OSH = new OpenSubtitlesHasher();
        Video.Size = f.length();
        try {
            Video.Hash = OSH.computeHash(f);
        } catch (IOException ex) {
            Logger.getLogger(Episode.class.getName()).log(Level.SEVERE, null, ex);
        }

        if(episodeNameFromTVDB)
            getTVDBInfo();
    }

    /**
     * Records the subtitle and returns true when sd.LD on the show names (or on the file names
     * minus extensions, for a video without a marker) is at most LevenshteinDistance and season
     * and episode are equal. Names without markers both parse to 0 and pass that part.
     */
    public boolean addSubtitleFile(String Filename){
        StringDistance sd = new StringDistance();
        TVShowFile SF = filenameDisect(Filename);
        int tvssd;
        if(validEpisode)
            tvssd = sd.LD(TVShow, SF.TVShow);
        else
            tvssd = sd.LD(Video.Filename.replaceAll("\\..{3}$", ""),
                          Filename.replaceAll("[.][a-z]{2,3}[.].{3}$", ""));
        
        if(((tvssd <= LevenshteinDistance) && (Season == SF.Season) && (episodeNumber == SF.Episode))) {
//            Subtitle file is a match
            if(showNameFromSubs)
//                Take the show name from the subs to avoid show name conflicts
                TVShow = SF.TVShow;


            SubtitleFile subf = new SubtitleFile();
            subf.Filename = Filename;
            // The test uses the lowercased name, but sfLang is cut from the original, so
            // "X.EN.srt" keeps "EN"; a three-letter token keeps only its first two letters.
            if (Filename.toLowerCase().matches(".*[.][a-z]{2,3}[.].{3}$")){
                String tmp = Filename.substring(0,Filename.lastIndexOf('.'));
                String sfLang = tmp.substring(tmp.lastIndexOf('.')+1).substring(0,2);
                if (episodeNameFromSubs && validEpisode) {
                    if (!episodeNameFromTVDB) {
//                        Lang Token is in file name
                        int langPos = SF.EpisodeName.lastIndexOf(sfLang);
                        // For "House.S02E01.Xor.en.srt", if no badStrings entry matches, the
                        // parsed name is "Xor.en", langPos is 4 and the name becomes "Xor"; a
                        // token at position 0 or not found gives "".
                        EpisodeName = langPos > 0 ? SF.EpisodeName.substring(0, langPos-1) : "";
                    }
                }
                if(sfLang.equals("gr")) sfLang = "el";
                subf.Language = sfLang;
            }else{
                if (episodeNameFromSubs)
                    EpisodeName = SF.EpisodeName;
                subf.Language = "";
            }
            // SubtitleFile defines no equals, so adding the same file name twice stores two
            // entries.
            Subtitles.add(subf);
            return true;
        }else{
            return false;
        }
    }

    public Boolean getTVDBInfo(){
        TVDB tvdb = new TVDB();
        TVDB_Episode tvdbe = tvdb.getEpisodeInfo(TVShow, Season, episodeNumber);
        if(tvdbe != null){
            EpisodeName = replaceFSInvalidChars(tvdbe.episodeName);
            TVShow = tvdbe.seriesName;
            return true;
        }else
            return false;
    }

    /**
     * One entry per stored subtitle, in the set's iteration order, with "" where the name had no
     * language token.
     */
    List getSubtitleLocales(){
        List<String> locales = new ArrayList<String>();
        for(SubtitleFile sf: Subtitles)
            locales.add(sf.Language);
        return locales;
    }


}
