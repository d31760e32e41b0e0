/*
 * Base for senders that turn a JSON event into a page message. dispatch casts its target and
 * passes it to deliver, which either posts the event to the page or logs it with the subclass's
 * describe of the key. sendTagged stamps a tag field on the event, then dispatches with no target.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.webkit.WebView;

import com.lanlatix.bridge.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers JSON events to the page in a web view.
 */
public abstract class BaseSender {

    private static final String TAG = "WebBridge";

    public void dispatch(JSONObject event, Object target, Object key) {
        // A target that is not a WebView throws ClassCastException here, while null passes the
        // cast and reaches the logging branch.
        deliver(event, (WebView) target, key);
    }

    /**
     * Hands the event to the page with one JavaScript call. A null target has no page, so the
     * event goes to the log with the key's description.
     */
    final void deliver(JSONObject event, WebView target, Object key) {
        if (null == target) {
            Log.i(TAG, "event " + event + " for " + describe(key));
            return;
        }
        // The event's JSON text is spliced in as an object literal, so the page receives an object
        // rather than a string. The target origin is any origin, and the null callback discards
        // the script's result.
        target.evaluateJavascript("window.postMessage(" + event + ", '*');", null);
    }

    final void sendTagged(JSONObject event, String tag, Object key) {
        try {
            event.put("tag", tag);
        } catch (JSONException e) {
            Log.w(TAG, e, "tag not set");
        }
        dispatch(event, null, key);
    }

    protected abstract String describe(Object target);
}
