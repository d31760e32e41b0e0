package com.lanlatix.bridge.common;

/**
 * Told of the SDK's initialization.
 */
public interface SdkInitializationListener {
}
