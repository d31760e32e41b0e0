/*
 * Bridges Android layout callbacks to the sender: each layout change reported for a view it is
 * registered on calls notifyReady with the captured key. Equality is by value, so a second
 * listener built for the same sender and key is equal to the first and can find or remove it.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.view.View;

import java.util.Objects;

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
        // The view and all eight bounds are ignored; whatever the new layout, the only effect is
        // the ready notice for the key.
        sender.notifyReady(key);
    }

    /** Equal for the same sender and key, so a view keeps one listener per key. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ViewLayoutListener
                && ((ViewLayoutListener<?>) other).sender == sender
                && Objects.equals(((ViewLayoutListener<?>) other).key, key);
    }

    @Override
    public int hashCode() {
        // The sender goes in by identity hash to match the == test in equals, and the key by its
        // own hashCode to match Objects.equals.
        return Objects.hash(System.identityHashCode(sender), key);
    }
}
