/*
 * Gives every caller the same main-looper Handler, built on the first call; the lock on handler()
 * keeps racing first calls from building two.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import android.os.Handler;
import android.os.Looper;

final class MainThreadHelper {

    private static Handler handler;

    /**
     * One Handler on the main looper.
     */
    static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
