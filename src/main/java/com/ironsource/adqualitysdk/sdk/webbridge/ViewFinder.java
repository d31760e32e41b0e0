/*
 * Being a single-method interface, it can be given as a lambda or a method reference.
 */
package com.ironsource.adqualitysdk.sdk.webbridge;

import java.util.List;

/**
 * Finds the V views inside a K.
 */
public interface ViewFinder<V, K> {
    List<V> find(K container);
}
