/*
 * Fetches a show's episode name from the TVDB web service. A series search by name gives the
 * series id and official name, then a request by id, season and episode gives the episode name.
 * Both steps write into the one TVDB_Episode this object holds.
 */
package taltetec;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class TVDB {
    private TVDB_Episode e = new TVDB_Episode();

    public TVDB_Episode getEpisodeInfo(String seriesName, int season, int episode){
        getEpisodeName(getSeriesId(seriesName), season, episode);

        // With no search hit the queried name is kept, and a missing episode name becomes "".
        if (e.seriesName== null)
            e.seriesName = seriesName;

        if (e.episodeName == null)
            e.episodeName = "";
        return e;

    }

    private void getEpisodeName(String seriesId, int season, int episode) {

        if (seriesId != null ){
            XMLParser p = new XMLParser();
            p.startElement="Episode";
            p.endElement="Episode";
            List resultSet;
            resultSet = p.getValue("http://www.thetvdb.com/data/series/" + seriesId + "/default/" + season + "/" + episode );
              if (!resultSet.isEmpty()){
                  Map result = (Map) resultSet.get(0);
                  e.episodeName = (String) result.get("EpisodeName");
              }

        }

    }

    private String getSeriesId(String seriesName) {

        XMLParser p = new XMLParser();
        p.startElement="Series";
        p.endElement="Series";
        List resultSet;
        // Dots become spaces, so "The.Office" is queried as "The Office", URL-encoded.
        resultSet = p.getValue("http://www.thetvdb.com/api/GetSeries.php?seriesname=" + URLEncoder.encode(seriesName.replaceAll("\\.", "\\ "), StandardCharsets.UTF_8));
        // Only the first entry in the result list is used.
        if(resultSet.size() > 0){

            Map result = (Map) resultSet.get(0);
            String id = (String) result.get("seriesid");
            e.seriesName = (String) result.get("SeriesName");
            return  id;

        }else{
            return null;
        }

    }


}
