/*
 * Reads a whole input stream into one string, logging read failures under the caller's tag.
 */
package com.lanlatix.bridge.common.util;

import com.lanlatix.bridge.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {

    public static String inputStreamToString(InputStream in, String tag) {
        StringBuilder out = new StringBuilder();
        // No charset is given, so bytes decode with the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(in);
        BufferedReader streamReader = new BufferedReader(inputStreamReader);

        String line;
        try {
            // readLine drops line breaks, so lines join with no separator. An IOException returns
            // null.
            while ((line = streamReader.readLine()) != null) {
                out.append(line);
            }
        } catch (IOException e) {
            Log.w(tag, e.getMessage());
            return null;
        }

        // An empty stream yields an empty string rather than null; null only means the read
        // failed.
        return out.toString();
    }
}
