/*
 * Captures one send's sender, key, found web views and event at construction, so the work can run
 * later on whatever thread runs it, with the state fixed at that point.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;

/**
 * Does on the main thread what sendInternal does otherwise: attaches the views to the key's
 * tracker, then dispatches the event to the first view.
 */
final class MainThreadRunnable<T> implements Runnable {

    private final WebViewEventSender<T> sender;
    private final T key;
    private final List<WebView> webViews;
    private final JSONObject event;

    MainThreadRunnable(WebViewEventSender<T> sender, T key, List<WebView> webViews, JSONObject event) {
        this.sender = sender;
        this.key = key;
        this.webViews = webViews;
        this.event = event;
    }

    @Override
    public void run() {
        // Attaching first means the tracker already holds the views when the event goes out, so a
        // describe after this run counts them.
        sender.attachViews(key, webViews);
        // webViews must be non-empty, because get(0) throws on an empty list.
        sender.dispatch(event, webViews.get(0), key);
    }
}
