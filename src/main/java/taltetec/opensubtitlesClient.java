/*
 * Asks the OpenSubtitles XML-RPC service for subtitles that match video files. Each
 * searchSubtitles overload builds one request map per video, holding the language list, movie hash
 * and byte size. The hash and size come either from files hashed locally or from values already on
 * each Episode. The overload then logs in and passes the token and the request list to
 * SearchSubtitle. The client and its endpoint config are built once in the constructor and shared
 * by every call. Matches are printed to standard output, and the overloads ignore the list that
 * SearchSubtitle returns.
 */
package taltetec;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class opensubtitlesClient {
    /**
     * Filled in by the constructor and attached to client.
     */
    private XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
    private XmlRpcClient client;
        
    public opensubtitlesClient()
    {
        // A malformed URL is logged, and the client is still created without a server URL.
        try {
            config.setServerURL(new URL("http://api.opensubtitles.org/xml-rpc"));
        } catch (MalformedURLException ex) {
            Logger.getLogger(opensubtitlesClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        client = new XmlRpcClient();
        client.setConfig(config);
    }
    
    public static void main(String[] args) throws IOException
    {
        opensubtitlesClient OSC = new opensubtitlesClient();
        OSC.searchSubtitles();
 
    }
    public void searchSubtitles() {
        String[] f = new String[] {"/media/disk2/Downloads/Chuck.S04E16.720p.HDTV.X264-DIMENSION.mkv","/media/disk2/Downloads/House.S07E14.720p.HDTV.X264-DIMENSION.mkv"};
        searchSubtitles(f, "eng,all,esp");
    }
    /**
     * locales is passed unchanged for every file as a comma-separated list, for example
     * "eng,all,esp".
     */
    public void searchSubtitles(String[] Filenames, String locales) {
        OpenSubtitlesHasher OSH = new OpenSubtitlesHasher();
        Map<String, String> args;
        List<Map<String, String>> argList = new ArrayList<Map<String, String>>();
        int cntr=0;
        
        for(String Filename: Filenames) {
            File videoFile = new File(Filename);
            String hash="";
            try {
                // If hashing fails, the error is logged and the request still goes out with an
                // empty hash. For a missing file, File.length() gives 0.
                hash = OSH.computeHash(videoFile);
            } catch (IOException ex) {
                Logger.getLogger(opensubtitlesClient.class.getName()).log(Level.SEVERE, null, ex);
            }

            args = new HashMap<String, String>();
            args.put("sublanguageid", locales);
            args.put("moviehash", hash);
            args.put("moviebytesize", String.valueOf( videoFile.length() ) );
            // cntr always equals the list's current size, so this adds requests at the end in
            // input order.
            argList.add(cntr++, args);
        }
        String token;
        // A failed login, already logged, gives a null token and no search.
        token = LogIn("","");
        if (token == null) { return; }
        
        SearchSubtitle(token,argList);
    }    

    /**
     * Takes the hash and size already stored on each episode's Video instead of reading any file.
     */
    public void searchSubtitles(Episode[] Episodes, String locales) {
        Map<String, String> args;
        List<Map<String, String>> argList = new ArrayList<Map<String, String>>();
        int cntr=0;
        
        for(Episode ep: Episodes) {
            args = new HashMap<String, String>();
            args.put("sublanguageid", locales);
            args.put("moviehash", ep.Video.Hash);
            args.put("moviebytesize", String.valueOf( ep.Video.Size ) );
            argList.add(cntr++, args);
        }
        String token;
        token = LogIn("","");
        if (token == null) { return; }
        
        SearchSubtitle(token,argList);
    }    

    /**
     * Sends the username, the password, the language "en" and a user-agent string, then returns
     * the "token" entry of the response map. Returns null if the result is null or the call
     * throws.
     */
    private String LogIn(String username, String password){
    List<String> params = new ArrayList<String>();
    params.add(username);
    params.add(password);
    params.add("en");
    params.add("USER_AGENT_PLACEHOLDER");
    try {
        Object RawResult = client.execute("LogIn", params);
        if ( RawResult == null ) { return null; }

        HashMap result = (HashMap) RawResult;
        return result.get("token").toString();
    } catch (XmlRpcException ex) {
        Logger.getLogger(opensubtitlesClient.class.getName()).log(Level.SEVERE, null, ex);
    }
    return null;
    }
    
    /**
     * Returns an empty list when the response is null or the call throws. Returns null when "data"
     * reads "false". Otherwise it returns one map per match, each printed as
     * name-size-hash-Sseason-Eepisode.
     */
    public ArrayList SearchSubtitle(String token, List<Map<String, String>> data){
        List<Object> params = new ArrayList<Object>();
        ArrayList<Object> tmp = new ArrayList<Object>();
        params.add(token);
        params.add(data);
        try {
            HashMap RawResult = (HashMap) client.execute("SearchSubtitles", params);
            if ( RawResult == null ) {
                return tmp; }
            // A data value that prints as "false" is treated as no match, and it has to be checked
            // before the cast to Object[] below.
            if (RawResult.get("data").toString().equals("false")) {
                System.out.println("Subtitle NOT FOUND");
                return null;
            }
            Object[] resObject = (Object[]) RawResult.get("data");
            tmp = new ArrayList<Object>(Arrays.asList(resObject));
            for (int n = 0; n < tmp.size(); n++) {
                HashMap subtitle = (HashMap) tmp.get(n);
                System.out.print(subtitle.get("SubFileName") + "-");
                System.out.print(subtitle.get("MovieByteSize") + "-");
                System.out.print(subtitle.get("MovieHash") + "-");
                System.out.print("S"+subtitle.get("SeriesSeason") + "-");
                System.out.println("E"+subtitle.get("SeriesEpisode"));
            }
            return tmp;
        } catch (XmlRpcException ex) {
            Logger.getLogger(opensubtitlesClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        return tmp;
    }

}
