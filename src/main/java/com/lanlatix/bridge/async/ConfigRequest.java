/*
 * Fetches a JSON configuration over HTTPS GET on the background executor and returns it, or null
 * on any failure. After a parsed 200 response the optional WaitListener gets 3600. After an
 * unknown host, file-not-found, non-200 status or any other exception it gets 30. A static helper
 * separately downloads an image URL into a Drawable.
 */
package com.lanlatix.bridge.async;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.lanlatix.bridge.common.AsyncTaskResultExecutor;
import com.lanlatix.bridge.common.Log;
import com.lanlatix.bridge.common.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ConfigRequest extends AsyncTaskResultExecutor<String, Void, JSONObject> {

    private final String TAG;

    public interface WaitListener {
        void wait(int time);
    }

    private WaitListener waitListener;


    public ConfigRequest(WaitListener waitListener,String tag){
        TAG = tag;
        this.waitListener = waitListener;
    }

    /**
     * Joins lines with no separator, so line breaks are dropped; a read error mid-stream returns
     * the text read so far.
     */
    private String inputStreamToString(InputStream is){
        StringBuilder sb = new StringBuilder();
        String line;
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Any IOException returns null; if the bytes don't decode, bm stays null and the drawable
     * wraps null. The system Resources are used, not the app's.
     */
    public static Drawable URLToImage(String urlString, String tag){
        Bitmap bm = null;
        URL url;
        HttpURLConnection httpURLConnection;
        try {
            url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            InputStream is = httpURLConnection.getInputStream();
            bm = BitmapFactory.decodeStream(is);
        }catch (IOException e) {
            Log.w(tag, "Failed to download Image from url: "+e.getMessage());
            return null;
        }
        return new BitmapDrawable(Resources.getSystem(), bm);
    }


    @Override
    protected JSONObject doInBackground(String urlString) {
        HttpsURLConnection connection;
        JSONObject jsonObject = null;
        int errorCode = 0;
        if (urlString != null) {
            try {
                URL url = new URL(urlString);
                connection = (HttpsURLConnection) url.openConnection();

                int sdkVersion = Build.VERSION.SDK_INT;
                // Below Lollipop a custom TLS socket factory is tried; if building it fails, the
                // error is logged and the connection proceeds with the default.
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        connection.setSSLSocketFactory(new TLSSocketFactory());
                    } catch (Exception e) {
                        Log.e("Exception creating Socket:" + e.toString());
                    }
                }

                // Timeouts are in milliseconds: 10 s to read, 15 s to connect.
                connection.setReadTimeout(10 * 1000);
                connection.setConnectTimeout(15 * 1000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);

                connection.connect();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    String json = inputStreamToString(connection.getInputStream());
                    Log.d(TAG, "CONFIGS: " + json);
                    // A malformed body throws JSONException here, caught below as code 3, so
                    // jsonObject stays null.
                    jsonObject = new JSONObject(json);
                    Log.d(TAG, "Configs Loaded: " + urlString);
                    if (waitListener != null) {
                        waitListener.wait(3600);
                    }
                } else {
                    Log.w(TAG, "Download Exception: Make sure, your app is added on Remote "
                            + responseCode + " " + urlString);
                    errorCode = 4;
                }
            } catch (UnknownHostException e) {
                errorCode = 1;
                Log.w(TAG, e, "Download exception "  + urlString);
            } catch (FileNotFoundException e) {
                errorCode = 2;
                Log.w(TAG, e, "Download exception: " + urlString);
            } catch (Exception e) {
                errorCode = 3;
                Log.w(TAG, e, "Exception: " + urlString);
            }
        }

        // Only failures trigger 30; the success path already reported 3600 and left errorCode at
        // 0.
        if (errorCode > 0 && waitListener != null){
            waitListener.wait(30);
        }
        return jsonObject;
    }



}
