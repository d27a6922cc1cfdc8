/*
 * Reads an input stream to its end as UTF-8 text, line by line, and returns all of it as one
 * string.
 */
package com.selnevo.cwcenter.activities.classes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class InputStreamToString {

    public String convertStreamToString(InputStream input) {

        StringBuilder sb = new StringBuilder();
        String line = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"), 8192);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // readLine strips line terminators, so the lines are joined with no separator: "a\nb"
        // comes back as "ab".
        try {
            // Read Server Response
            while ((line = reader.readLine()) != null) {

                // Append server response in string
                sb.append(line);
            }
        } catch (Exception e) {
            // A read error is only printed, and the text read so far is returned, so a failure
            // gives partial or empty text instead of an exception; the caller must close the
            // stream.
            e.printStackTrace();
        }

        return sb.toString();
    }
}
