/*
 * Base of InnerAdCallBack, which adds show, close and banner-failure events to these two outcomes.
 */
package com.pelvavik.channel.common;

/**
 * The game's ad callback: onSuccess when the ad earned its reward or was clicked, onFailed when it
 * could not load, show or finish.
 */
public interface ChannelAdCallBack {
    void onSuccess();

    void onFailed();
}
