/*
 * Sends the SDK initialization request and turns the reply into a Result. The URL is built by
 * appending API key, app, fresh request ID, SDK, engine and custom-attribute parts to the
 * "v1/initialize" path. A 200 reply is parsed as JSON and wrapped in Result.Success; a 401, any
 * other status, or an IO or JSON failure becomes Result.ErrorByCode with code 1000 and a
 * distinguishing message. The connection is disconnected in finally on every path that opened it.
 */
package com.lanlatix.bridge.async;

import android.os.Build;

import com.lanlatix.bridge.BaseUrlGenerator;
import com.lanlatix.bridge.common.AsyncTaskResultExecutor;
import com.lanlatix.bridge.common.Log;
import com.lanlatix.bridge.common.SdkInitializationListener;
import com.lanlatix.bridge.common.TLSSocketFactory;
import com.lanlatix.bridge.dto.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SendIdentificationExecutor extends AsyncTaskResultExecutor<Void, Void, Result> {

    private final String TAG;

    SdkInitializationListener completion;

    public SendIdentificationExecutor(final String tag){
        TAG = tag;
    }
    @Override
    protected Result doInBackground(Void unused) {
        HttpsURLConnection connection = null;
        BaseUrlGenerator urlGenerator = new BaseUrlGenerator();
        urlGenerator.initUrlString("v1/initialize");
        urlGenerator.appendApiKey();
        urlGenerator.appendAppInfo();
        urlGenerator.appendFreshRequestID();
        urlGenerator.appendSDKInfo();
        urlGenerator.appendEngineInfo();
        urlGenerator.appendCustomAttributes();
        Log.d(TAG,"Initialization: " + urlGenerator.getFinalUrlString());
        try {
            URL url = new URL(urlGenerator.getFinalUrlString());
            connection = (HttpsURLConnection) url.openConnection();
            int sdkVersion = Build.VERSION.SDK_INT;
            // Same pre-Lollipop TLS fallback: a failure to create the factory is only logged and
            // the default is used.
            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    connection.setSSLSocketFactory(new TLSSocketFactory());
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(15 * 1000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK){
                Log.d(TAG,"Request Code: " + responseCode);
                InputStream is = connection.getInputStream();
                StringBuilder sb = new StringBuilder();
                String line;
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                // A read error is logged, and the partial text is still parsed; bad JSON then
                // falls to the catch below.
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                }catch (IOException e) {
                    Log.w(TAG, e.getMessage());
                }
                JSONObject baseObject = new JSONObject(String.valueOf(sb));
                return new Result.Success(baseObject);

            }else if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED){
                Log.w(TAG, "exception initialization, API_KEY error");
                return new Result.ErrorByCode(1000, "exception initialization, API_KEY error");
            }else{
                Log.w(TAG,"exception initialization, something went wrong");
                return new Result.ErrorByCode(1000, "exception initialization, something went wrong");
            }

        }catch (IOException | JSONException e){
            Log.w(TAG, e, "exception initialization event");
            return new Result.ErrorByCode(1000, "exception initialization event");
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }


}
