package com.ironsource.adqualitysdk.sdk.webbridge;

import android.view.View;

/**
 * On a layout of the key's view, tells the sender that the key is ready.
 */
final class ViewLayoutListener<T> implements View.OnLayoutChangeListener {

    private final WebViewEventSender<T> sender;
    private final T key;

    ViewLayoutListener(WebViewEventSender<T> sender, T key) {
        this.sender = sender;
        this.key = key;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        sender.notifyReady(key);
    }
}
