/*
 * Extends ChannelAdCallBack with display, close and banner-failure events; each SDK object holds
 * one of these.
 */
package com.pelvavik.channel.common;

/**
 * The ad callback that the game hands in through ChannelSdkInterface.setAdCallBack.
 */
public interface InnerAdCallBack extends ChannelAdCallBack {
    void onShowAd(boolean show);

    void onCloseAd();

    void onBannerFailed();
}
