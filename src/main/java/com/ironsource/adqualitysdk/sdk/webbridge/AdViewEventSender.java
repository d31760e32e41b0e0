/*
 * Specializes the generic web view sender for keys that are themselves Views. The key serves as
 * its own view, and its web views come from a depth-first walk of that view's subtree.
 * createViewFinder hands the walk out as a ViewFinder, and collectViews runs a fresh finder on the
 * key and appends the results to the list it is given.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The concrete sender, keyed by the View that holds an ad's web views.
 */
public class AdViewEventSender extends WebViewEventSender<View> {

    public AdViewEventSender(ViewResolver resolver) {
        super(resolver);
    }

    @Override
    Tracker createTracker() {
        return new Tracker();
    }

    @Override
    ViewFinder<WebView, View> createViewFinder() {
        return this::findWebViews;
    }

    @Override
    void collectViews(View key, List<WebView> found) {
        found.addAll(createViewFinder().find(key));
    }

    @Override
    View findView(View key) {
        return key;
    }

    /**
     * The web views at or below the view, depth first.
     */
    private List<WebView> findWebViews(View view) {
        List<WebView> webViews = new ArrayList<>();
        // A WebView counts as a leaf even though it is a ViewGroup, so a web view nested inside
        // another web view is not returned.
        if (view instanceof WebView) {
            webViews.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                webViews.addAll(findWebViews(group.getChildAt(i)));
            }
        }
        return webViews;
    }
}
