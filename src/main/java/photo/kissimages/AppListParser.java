/*
 * Turns the apps-list JSON into four parallel static arrays for the exit grid, where index k of
 * each describes the k-th app. parse first resets all four to empty and replaces them only after
 * every entry has given all four strings. So a bad list never leaves arrays of different lengths.
 */
package photo.kissimages;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the apps list: a JSON array of {"image", "name", "placeholder", "link"}
 */
public class AppListParser {

    /**
     * Static, so every reader sees the result of the most recent parse.
     */
    public static String[] appImages, appNames, appPlaceholders, appLinks;
    private final String json;

    public AppListParser(String json) {
        this.json = json;
    }

    /**
     * Text that is no such list leaves the arrays empty
     */
    public void parse() {
        // One shared zero-length array is enough, since an empty array holds nothing to overwrite.
        appImages = appNames = appPlaceholders = appLinks = new String[0];
        try {
            JSONArray apps = new JSONArray(json);
            String[][] fields = new String[4][apps.length()];
            String[] keys = {"image", "name", "placeholder", "link"};
            for (int k = 0; k < apps.length(); k++) {
                for (int f = 0; f < 4; f++) {
                    // getString throws for a missing key and getJSONObject for an entry that is
                    // not an object, so one bad entry empties the whole list.
                    fields[f][k] = apps.getJSONObject(k).getString(keys[f]);
                }
            }
            appImages = fields[0];
            appNames = fields[1];
            appPlaceholders = fields[2];
            appLinks = fields[3];
        } catch (JSONException e) {
            // not an apps list: the grid stays empty
        }
    }
}
