/*
 * Creates the manager once, when the class loads, so every get() call returns the same object.
 */
package com.pelvavik.channel.sdk.config;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Holds the one ad manager of the ad network's SDK.
 */
public class TTAdManagerHolder {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public static TTAdManager get() {
        return AD_MANAGER;
    }
}
