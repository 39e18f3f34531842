/*
 * Keeps one channel SDK object for the whole process, together with the game's Activity and the
 * two callbacks the game registers, and exposes them through static and instance getters.
 * getInstance(Context) must run first, with an Activity: until then the no-argument getInstance
 * and getContext return null. Later calls with a context replace the stored Activity but keep the
 * first SDK object and any callbacks already set on it. showRewardVideoAD forwards to the
 * subclass's protected showVideoAD. The lifecycle hooks do nothing unless a subclass overrides
 * them.
 */
package com.pelvavik.channel.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvavik.channel.sdk.TapChannelPay;

/**
 * What a game calls: getInstance(activity) once its Activity is up, the callbacks handed in, then
 * init() and the jobs.
 */
public abstract class ChannelSdkInterface {

    /**
     * Created by the first getInstance(Context) and never cleared, so callbacks set on it stay in
     * place across later getInstance calls.
     */
    private static ChannelSdkInterface instance;
    /**
     * Overwritten by every getInstance(Context) call; being static, it holds the last Activity
     * passed for as long as the class is loaded.
     */
    private static Activity context;

    private InnerAdCallBack adCallBack;
    private ChannelPayCallBack channelPayBack;

    /**
     * Keeps the game's Activity as the context and creates the one channel SDK on the first call.
     */
    public static ChannelSdkInterface getInstance(Context activity) {
        // The cast runs before the null check, so a Context that is not an Activity throws
        // ClassCastException even when the instance already exists.
        context = (Activity) activity;
        if (instance == null) {
            instance = new TapChannelPay();
        }
        return instance;
    }

    public static ChannelSdkInterface getInstance() {
        return instance;
    }

    public static Activity getContext() {
        return context;
    }

    public InnerAdCallBack getAdCallBack() {
        return adCallBack;
    }

    public void setAdCallBack(InnerAdCallBack adCallBack) {
        this.adCallBack = adCallBack;
    }

    public ChannelPayCallBack getChannelPayBack() {
        return channelPayBack;
    }

    public void setChannelPayBack(ChannelPayCallBack channelPayBack) {
        this.channelPayBack = channelPayBack;
    }

    /**
     * Where the banner container sits on the Activity's decor view: at the bottom centre.
     */
    public FrameLayout.LayoutParams getOtherLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Plays a reward video; the result reaches the ad callback.
     */
    public void showRewardVideoAD() {
        showVideoAD();
    }

    public abstract void init();

    public abstract void pauseGame();

    public abstract void showPopupAD();

    public abstract void showBanner();

    public abstract void dismissBanner();

    public abstract void pay(String consumeCode, String orderInfo, String price);

    public abstract void exit(ExistCallBack exitCallBack);

    protected abstract void showVideoAD();

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
