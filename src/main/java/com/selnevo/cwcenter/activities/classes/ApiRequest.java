package com.selnevo.cwcenter.activities.classes;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Fetches a URL of the site's mobile API and parses the answer as a JSON object.
 */
public class ApiRequest {

    /**
     * Returns the parsed answer, or null when the request or the parsing fails.
     */
    public JSONObject performRequest(String url) {
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            String dataReceivedStr = new InputStreamToString().convertStreamToString(inputStream);
            inputStream.close();

            // Text that is not a single JSON object throws here and lands in the catch, so the
            // caller gets null just as for a failed connection.
            return new JSONObject(dataReceivedStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
