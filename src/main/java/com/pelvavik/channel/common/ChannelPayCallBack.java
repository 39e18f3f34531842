/*
 * Payment has a failure hook only; TapChannelPayTest expects every pay() call to fire it.
 */
package com.pelvavik.channel.common;

/**
 * The pay callback that the game hands in through ChannelSdkInterface.setChannelPayBack.
 */
public interface ChannelPayCallBack {
    void payFail();
}
