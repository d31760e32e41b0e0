/*
 * In the tests its views join a tracker's view count but never receive the event.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.webkit.WebView;

import java.util.List;

/**
 * Handed in by the caller: gives more web views for a key.
 */
public interface ViewResolver {
    List<WebView> resolve(Object key);
}
