/*
 * Holds a static helper that merges two lists by equals into a new list and changes neither input.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import java.util.ArrayList;
import java.util.List;

final class JsUtils {

    /**
     * a's items, then those of b that a lacks.
     */
    static <V> List<V> merge(List<V> a, List<V> b) {
        List<V> merged = new ArrayList<>(a);
        for (V item : b) {
            // Checking the growing list also drops repeats within b, so [1,1,2] merged with
            // [2,3,3] gives [1,1,2,3].
            if (!merged.contains(item)) {
                merged.add(item);
            }
        }
        return merged;
    }
}
