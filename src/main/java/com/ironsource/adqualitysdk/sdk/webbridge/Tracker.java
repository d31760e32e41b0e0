/*
 * Holds one key's state for a sender. configure stores the options as given, while setTag and
 * setViews record what a send produced. reset clears only those two, so the configured options
 * outlive every send. describe renders everything as a JSON string, with the view list reduced to
 * its count.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one key's settings and the web views and tag of its last send.
 */
public class Tracker {

    /**
     * Only whether it is set ever shows, through describe's hasViewFinder; nothing in this class
     * calls it.
     */
    private ViewFinder<WebView, ?> viewFinder;
    private String configuredTag;
    private List<String> keys;
    private boolean hasValidTag;
    private boolean cacheOutput;
    private boolean trackLoads;
    private boolean reuseTracker;
    private String tag;
    /**
     * Starts as an empty list rather than null so describe can take its size before any send.
     */
    private List<WebView> views = new ArrayList<>();

    void setViewFinder(ViewFinder<WebView, ?> viewFinder) {
        this.viewFinder = viewFinder;
    }

    void configure(String configuredTag, List<String> keys, boolean hasValidTag,
                   boolean cacheOutput, boolean trackLoads, boolean reuseTracker) {
        this.configuredTag = configuredTag;
        this.keys = keys;
        this.hasValidTag = hasValidTag;
        this.cacheOutput = cacheOutput;
        this.trackLoads = trackLoads;
        this.reuseTracker = reuseTracker;
    }

    /**
     * Clears what one send sets: its tag and its views.
     */
    void reset() {
        tag = null;
        // A new list is swapped in rather than the old one cleared, so a list handed to setViews
        // earlier is left as it was.
        views = new ArrayList<>();
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    String getTag() {
        return tag;
    }

    void setViews(List<WebView> views) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show in
        // describe's count.
        this.views = views;
    }

    /**
     * The tracker's state as JSON text.
     */
    String describe(Object target) {
        try {
            return new JSONObject()
                    .put("target", String.valueOf(target))
                    .put("tag", tag)
                    .put("configuredTag", configuredTag)
                    .put("keys", null == keys ? null : new JSONArray(keys))
                    .put("hasValidTag", hasValidTag)
                    .put("cacheOutput", cacheOutput)
                    .put("trackLoads", trackLoads)
                    .put("reuseTracker", reuseTracker)
                    .put("hasViewFinder", null != viewFinder)
                    .put("views", views.size())
                    .toString();
        } catch (JSONException e) {
            // None of the values put above is a non-finite number, so put should not throw;
            // JSONException is checked, though, and here its text is returned in place of the
            // JSON.
            return String.valueOf(e);
        }
    }
}
