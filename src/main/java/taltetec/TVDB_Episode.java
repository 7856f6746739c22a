/*
 * Carries the series and episode names from one TVDB lookup.
 */
package taltetec;

public class TVDB_Episode {
    String seriesName;
    String episodeName;
}
