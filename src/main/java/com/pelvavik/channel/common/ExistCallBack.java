/*
 * Passed to ChannelSdkInterface.exit; the test sees it run just before System.exit(0).
 */
package com.pelvavik.channel.common;

/**
 * Called when the player confirms leaving the game, before the process ends.
 */
public interface ExistCallBack {
    void exit();
}
