/*
 * Sends JSON events to the web views tied to a key of type T, keeping one Tracker per key or one
 * shared Tracker as the Options choose. sendInternal gets or lazily creates the right Tracker,
 * resets and configures it from the current Options, then gathers web views from the subclass's
 * collectViews and the optional ViewResolver. When no views are found it registers a layout
 * listener on the key's view and dispatches with a null target. Otherwise it dispatches to the
 * first view, either directly or through a runnable posted to the main-thread handler.
 * notifyReady, attachViews and describe read the Tracker without a null check, so one must already
 * exist from an earlier sendInternal for that key, or a shared one.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class WebViewEventSender<T> extends BaseSender {

    /**
     * Optional second source of web views; when null, only the views from collectViews are used.
     */
    private ViewResolver resolver;

    private Tracker sharedTracker;
    /**
     * Used only when perKey is set; WeakHashMap keys are weak, so a key's Tracker can disappear
     * once nothing else references the key, and the next send builds a new one.
     */
    private Map<T, Tracker> trackersByKey = new WeakHashMap<>();

    /**
     * Starts with every flag false and tag, keys null until setters or setOptions change it.
     */
    WebViewEventSender<T>.Options options = new Options();

    public WebViewEventSender(ViewResolver resolver) {
        this.resolver = resolver;
    }

    final void setResolver(ViewResolver resolver) {
        this.resolver = resolver;
    }

    final void setOptions(Options options) {
        this.options = options;
    }

    @Override
    public final void dispatch(JSONObject event, Object target, Object key) {
        // The target must be a WebView or null, else the cast throws ClassCastException.
        super.deliver(event, (WebView) target, key);
    }

    void send(T key, String tag) {
        sendInternal(new JSONObject(), key, tag);
    }

    final void sendInternal(JSONObject event, T key, String tag) {
        // True only when requireTag is on and tag is non-empty; for example requireTag true with
        // tag "" gives false.
        boolean hasValidTag = this.options.requireTag
                && !TextUtils.isEmpty(this.options.tag);

        Tracker tracker = this.options.perKey
                ? trackersByKey.get(key) : sharedTracker;

        // The view finder is set only when a Tracker is first created, not on later sends that
        // reuse it.
        if (null == tracker) {
            tracker = createTracker();
            if (this.options.perKey) {
                trackersByKey.put(key, tracker);
            } else {
                sharedTracker = tracker;
            }
            tracker.setViewFinder(createViewFinder());
        }

        // Reset and configure run on every send, so option changes made between sends reach an
        // existing Tracker.
        tracker.reset();
        tracker.configure(
                options.tag,
                options.keys,
                hasValidTag,
                options.cacheOutput,
                options.trackLoads,
                options.reuseTracker
        );
        tracker.setTag(tag);

        // With useWebViews off, no views are collected, no listener is added and the target is
        // null.
        if (!this.options.useWebViews) {
            super.dispatch(event, null, key);
            return;
        }

        ArrayList<WebView> found = new ArrayList<>();
        collectViews(key, found);

        List<WebView> webViews = new ArrayList<>();
        // Collected views come first, the resolver's second; with no resolver the merge is against
        // an empty list.
        webViews = JsUtils.merge(found, null != this.resolver
                ? this.resolver.resolve(key) : webViews);

        // Each pass through here replaces this key's layout listener on the key's view. With no
        // web views, the event is still dispatched, with a null target.
        if ((webViews.isEmpty() || options.alwaysAttach)) {
            View view = findView(key);
            if (null != view) {
                ViewLayoutListener<T> listener = new ViewLayoutListener<>(this, key);
                view.removeOnLayoutChangeListener(listener);
                view.addOnLayoutChangeListener(listener);
            }
            if (webViews.isEmpty()) {
                super.dispatch(event, null, key);
                return;
            }
        }

        // webViews is non-empty here because the empty case returned above, so get(0) is safe on
        // this path.
        if (!this.options.runOnMain) {
            attachViews(key, webViews);
            super.dispatch(event, webViews.get(0), key);
        } else {
            MainThreadHelper.handler().post(
                    new MainThreadRunnable(this, key, webViews, event)
            );
        }
    }

    void notifyReady(T key) {
        Tracker tracker = this.options.perKey
                ? trackersByKey.get(key) : sharedTracker;
        // Resends with whatever tag the Tracker now holds, which attachViews may have replaced
        // with a hash.
        sendTagged(new JSONObject(), tracker.getTag(), key);
    }


    /**
     * Requires a non-empty list when appendHash is on, since the tag is taken from the first view.
     */
    void attachViews(T key, List<WebView> views) {
        (this.options.perKey ? trackersByKey.get(key) : sharedTracker)
                .setViews(views);
        if (this.options.appendHash) {
            Tracker tracker = this.options.perKey
                    ? trackersByKey.get(key) : sharedTracker;
            // Overrides the tag set in sendInternal; for example a hashCode of 255 becomes the tag
            // "ff".
            tracker.setTag(Integer.toHexString(views.get(0).hashCode()));
        }
    }

    abstract Tracker createTracker();

    abstract ViewFinder<WebView, T> createViewFinder();

    abstract void collectViews(T key, List<WebView> found);

    abstract View findView(T key);

    @Override
    protected final String describe(Object target) {
        // In per-key mode the target itself is used as the map key, so it must be the same object
        // passed to send.
        return (this.options.perKey
                ? trackersByKey.get(target) : sharedTracker).describe(target);
    }

    /**
     * Inner (non-static) builder: each setter returns this for chaining, and the instance is bound
     * to its enclosing sender.
     */
    public class Options {
        private String tag;
        private List<String> keys;
        private boolean appendHash;
        private boolean cacheOutput;
        private boolean requireTag;
        boolean alwaysAttach;
        private boolean useWebViews;
        private boolean trackLoads;
        private boolean reuseTracker;
        private boolean perKey;
        private boolean runOnMain;

        protected List<String> extraKeys = new ArrayList<String>();

        public final WebViewEventSender<T>.Options setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public final WebViewEventSender<T>.Options setKeys(List<String> keys) {
            this.keys = keys;
            return this;
        }

        public final WebViewEventSender<T>.Options setAppendHash(boolean appendHash) {
            this.appendHash = appendHash;
            return this;
        }

        public final WebViewEventSender<T>.Options setCacheOutput(boolean cacheOutput) {
            this.cacheOutput = cacheOutput;
            return this;
        }

        public final WebViewEventSender<T>.Options setRequireTag(boolean requireTag) {
            this.requireTag = requireTag;
            return this;
        }

        public final WebViewEventSender<T>.Options setAlwaysAttach(boolean alwaysAttach) {
            this.alwaysAttach = alwaysAttach;
            return this;
        }

        public final WebViewEventSender<T>.Options setUseWebViews(boolean useWebViews) {
            this.useWebViews = useWebViews;
            return this;
        }

        public final WebViewEventSender<T>.Options setTrackLoads(boolean trackLoads) {
            this.trackLoads = trackLoads;
            return this;
        }

        public final WebViewEventSender<T>.Options setReuseTracker(boolean reuseTracker) {
            this.reuseTracker = reuseTracker;
            return this;
        }

        public final WebViewEventSender<T>.Options setPerKey(boolean perKey) {
            this.perKey = perKey;
            return this;
        }

        public final WebViewEventSender<T>.Options setRunOnMain(boolean runOnMain) {
            this.runOnMain = runOnMain;
            return this;
        }

        /**
         * A null list is ignored, keeping the previous one, so extraKeys is never null.
         */
        public final WebViewEventSender<T>.Options setExtraKeys(List<String> keys) {
            if (null != keys) {
                this.extraKeys = keys;
            }
            return this;
        }
    }
}
