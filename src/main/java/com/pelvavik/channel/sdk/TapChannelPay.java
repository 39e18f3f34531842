/*
 * Connects the game's channel interface to a native-express ad SDK: popup interstitials, a timed
 * banner and a rewarded video, plus a payment stub and an exit dialog. init creates the ad loader
 * through TTAdManagerHolder and preloads one reward video, so it must run before any show call,
 * because every load goes through mTTAdNative. Banner work flows from a Timer through
 * bannerHandler into loadBannerAd, and the render callback fills a container added to the window's
 * decor view. Ad outcomes reach the game through getInstance().getAdCallBack(). Most state is
 * static and shared: the banner fields, the cached reward video and the isClickAd and
 * isVideoComplete flags.
 */
package com.pelvavik.channel.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelvavik.channel.common.ChannelAdCallBack;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.ExistCallBack;
import com.pelvavik.channel.common.InnerAdCallBack;
import com.pelvavik.channel.sdk.config.TTAdManagerHolder;
import com.pelvavik.channel.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TapChannelPay extends ChannelSdkInterface {

    /**
     * Each message the banner timer posts becomes one banner load on this handler's thread instead
     * of the Timer thread. An exception while reading the position id or loading is only printed,
     * and a later timer tick can try again.
     */
    private static Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The position id is read from the config map on every load, so a changed value is
                // used by the next refresh.
                loadBannerAd(Utils.getConfigMapValStr("CHN_BANNER_POSITION_ID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the container that dismissBanner detached as msg.obj. It destroys the current
     * banner ad first, then takes the container off its parent.
     */
    private static Handler dismissBannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mBannerTTAd != null) {
                //如果想移除广告，调用该方法
                mBannerTTAd.destroy();
            }
            // msg.obj is null when dismissBanner runs before any load created a container, and
            // then only the ad is destroyed.
            if (msg.obj != null) {
                FrameLayout layout = (FrameLayout) msg.obj;
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
        }
    };
    /**
     * Null before the first banner load and again after dismissBanner, which is how loadBannerAd
     * knows to build a new container.
     */
    private static FrameLayout bannerLayout;

    /**
     * Each cached reward video is shown at most once. The reference is cleared and the next one
     * preloaded right away. If none has loaded yet, the caller gets onFailed at once and another
     * load starts.
     */
    private static Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mttRewardVideoAd != null) {
                Log.i("ChannelSdkInterface", "mttRewardVideoAd.showRewardVideoAd！！！！");
                mttRewardVideoAd.showRewardVideoAd(getContext());
                mttRewardVideoAd = null;
                loadVideoAd();
            } else {
                getInstance().getAdCallBack().onFailed();
                loadVideoAd();
            }
        }
    };
    /**
     * Last rendered banner view; the load-error path only clears the container once some view has
     * been rendered.
     */
    private static View bannerView;
    /**
     * Lets the download-active message log once per download, until onIdle clears it again.
     */
    private static boolean mHasShowDownloadActive;

    /**
     * 穿山甲广告api类，负责调用广告SDK方法
     */
    private static TTAdNative mTTAdNative;

    private static Timer mTimer;
    private static TimerTask mTimerTask;
    /**
     * Epoch-millisecond stamps that start at 0, so on the first tick both elapsed intervals exceed
     * any normal adBannerTime and a banner loads at once.
     */
    private static long refreshBannerTime = 0;
    private static long bannerCloseTime = 0;

    /**
     * The only instance field: the latest interstitial, replaced on every loadInteractionAd.
     */
    private TTNativeExpressAd mInteractionTTAd;
    /**
     * One-shot guard per popup. showChannelAD clears it, and whichever of dismiss or click fires
     * first sets it, so the game gets onCloseAd or onSuccess but not both. Example: a click
     * followed by dismissal gives onSuccess only.
     */
    private static boolean isClickAd = false;

    @Override
    public void init() {
        initChannelAd();
    }

    /**
     * The loader must exist before loadVideoAd runs, because loadVideoAd calls mTTAdNative
     * directly.
     */
    private void initChannelAd() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        TTAdManagerHolder.get().requestPermissionIfNecessary(getContext());
        loadVideoAd();
    }

    /**
     * Requests one 350x350 express interstitial. A load error and an empty list both report
     * onFailed. On success the ad is bound and rendered, and it is only shown later, in
     * onRenderSuccess.
     */
    private void loadInteractionAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, 350)
                .setImageAcceptedSize(640, 320)
                .build();

        Log.i("ChannelSdkInterface", "loadInteractionAd");
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("ChannelSdkInterface", "load error : " + code + ", " + message);
                getInstance(getContext()).getAdCallBack().onFailed();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    Log.i("ChannelSdkInterface", "onNativeExpressAdLoad ads is null");
                    getInstance(getContext()).getAdCallBack().onFailed();
                    return;
                }

                // Only the first ad is used, which matches the ad count of 1 in the slot.
                mInteractionTTAd = ads.get(0);
                bindInteractionAdListener(mInteractionTTAd);
                // Rendering finishes in the listener's onRenderSuccess, so the listener has to be
                // bound before this call.
                mInteractionTTAd.render();
            }
        });
    }

    private void bindInteractionAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.i("ChannelSdkInterface", "广告消失");
                InnerAdCallBack adCallBack = getAdCallBack();
                if(adCallBack != null) {
                    // Only the first of dismiss or click since showChannelAD reaches the game; a
                    // dismissal after a click is swallowed here.
                    if(!isClickAd) {
                        isClickAd = true;
                        adCallBack.onCloseAd();
                    }
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.i("ChannelSdkInterface", "广告被点击");
                ChannelAdCallBack adCallBack = getAdCallBack();
                if(adCallBack != null) {
                    if(!isClickAd) {
                        isClickAd = true;
                        adCallBack.onSuccess();
                    }
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                InnerAdCallBack adCallBack = getAdCallBack();
                // Reports onShowAd(true) each time the SDK reports the popup as shown.
                adCallBack.onShowAd(true);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("ChannelSdkInterface", "render fail, code:" + code +"---msg:"+msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ChannelSdkInterface", "render suc");
                // Shows the ad held in mInteractionTTAd, which is the one just bound unless a
                // later load has replaced it.
                mInteractionTTAd.showInteractionExpressAd(getContext());
            }
        });

        if(ad.getInteractionType()!=4){
            return;
        }
    }

    /**
     * Cached reward ad: set by the load callback and cleared by videoHandler when shown. Null
     * means nothing is ready to show.
     */
    private static TTRewardVideoAd mttRewardVideoAd = null;

    /**
     * Builds a slot from CHN_NATIVE_POSITION_ID with a reward amount of 1, then caches the loaded
     * ad and attaches its listeners. A load error only logs, so the cache stays null; the next
     * showVideoAD then reports onFailed and starts another load.
     */
    private static void loadVideoAd() {
        // Orientation is taken from the current configuration: landscape gives 2 and anything else
        // gives 1, so the video matches the screen at load time.
        int orientation = getLandscape(getContext()) ? 2 : 1;
        String videoId = Utils.getConfigMapValStr("CHN_NATIVE_POSITION_ID");
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(videoId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("user123")//用户id
                .setOrientation(orientation)//设置横竖屏
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("ChannelSdkInterface", message);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
                Log.i("ChannelSdkInterface", "rewardVideoAd video cached");
            }

            //视频广告的素材加载完毕的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i("ChannelSdkInterface", "rewardVideoAd loaded");
                // Replaces any ad cached earlier; the older reference is dropped without being
                // shown.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.i("ChannelSdkInterface", "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i("ChannelSdkInterface", "rewardVideoAd bar click");
                        // A click on the video bar counts the same as finishing the video for the
                        // result on close.
                        isVideoComplete = true;
                    }

                    @Override
                    public void onAdClose() {
                        Log.i("ChannelSdkInterface", "rewardVideoAd close");
                        // showVideoAD clears isVideoComplete. Completion, a bar click or a
                        // reward-verify callback sets it. Example: the user skips early and none
                        // of these fired, so close reports onFailed; a full play gives onSuccess.
                        if(isVideoComplete) {
                            getInstance().getAdCallBack().onSuccess();
                        } else {
                            getInstance().getAdCallBack().onFailed();
                        }

                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.i("ChannelSdkInterface", "rewardVideoAd complete");
                        isVideoComplete = true;
                    }

                    @Override
                    public void onVideoError() {
                        Log.i("ChannelSdkInterface", "rewardVideoAd error");
                    }

                    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.i("ChannelSdkInterface", "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                        // The flag is set whatever value rewardVerify carries.
                        isVideoComplete = true;
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i("ChannelSdkInterface", "rewardVideoAd has onSkippedVideo");
                    }
                });

                // Download callbacks only log; they don't change any ad result sent to the game.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Log.i("ChannelSdkInterface", "下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("ChannelSdkInterface", "下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.i("ChannelSdkInterface", "下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.i("ChannelSdkInterface", "下载完成，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.i("ChannelSdkInterface", "安装完成，点击下载区域打开");
                    }
                });
            }

        });
    }

    /**
     * Pausing the game shows the same popup as showPopupAD.
     */
    @Override
    public void pauseGame() {
        showPopupAD();
    }

    @Override
    public void showPopupAD() {
        showChannelAD();
    }

    @Override
    public void showBanner() {
        // The task is built once and reused for as long as the timer lives.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    long closeIntervalTime = currentTime - bannerCloseTime;
                    long refreshIntervalTime = currentTime - refreshBannerTime;
                    long adBannerTime = Utils.getAdBannerTime();
                    // Both waits must pass. Example: adBannerTime 30000, last refresh 31000 ms
                    // ago, dislike-close 10000 ms ago, so no load happens until the close is more
                    // than 30000 ms old.
                    if(closeIntervalTime > adBannerTime && refreshIntervalTime > adBannerTime) {
                        // Stamped before posting, so later ticks wait a full interval even if this
                        // load fails.
                        refreshBannerTime = System.currentTimeMillis();
                        bannerHandler.sendEmptyMessage(0);
                    }
                }
            };
        }
        // The check runs at once and then every 5000 ms, so a reload can lag adBannerTime by up to
        // 5 s. A call while the timer runs schedules nothing more. dismissBanner nulls both fields,
        // so a later call builds a new Timer and TimerTask; cancelled ones can't be scheduled again.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 5000);
        }
    }

    /**
     * Latest banner ad; dismissBannerHandler destroys it.
     */
    private static TTNativeExpressAd mBannerTTAd;

    /**
     * Builds a 350x50 slot, makes sure the container exists, empties it and starts the request.
     * The new view is added only when it renders.
     */
    private static void loadBannerAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, 50)
                .setImageAcceptedSize(640, 320)
                .build();

        // The banner container is created once, on first load, and added to the window's decor
        // view. It lives until dismissBanner takes it off, and the next load then builds a
        // new one.
        if(bannerLayout == null) {
            bannerLayout = new FrameLayout(getContext());
            FrameLayout decorView = (FrameLayout) getContext().getWindow().getDecorView();
            FrameLayout.LayoutParams layoutParams = getInstance(getContext()).getOtherLayoutParams();
            decorView.addView(bannerLayout,layoutParams);
        }
        Log.i("ChannelSdkInterface", "loadBannerAd");
        // Emptying here means the old banner disappears as soon as a refresh starts, not when the
        // new one arrives.
        bannerLayout.removeAllViews();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("ChannelSdkInterface", "load error : " + code + ", " + message);
                // A failed request is reported to the game through onBannerFailed.
                getInstance(getContext()).getAdCallBack().onBannerFailed();
                if (bannerView != null && bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    Log.i("ChannelSdkInterface", "onNativeExpressAdLoad ads is null");
                    getInstance(getContext()).getAdCallBack().onBannerFailed();
                    return;
                }
                Log.i("ChannelSdkInterface", "onNativeExpressAdLoad 111");
                mBannerTTAd = ads.get(0);
                // Sets the ad's slide interval to 40 * 1000 = 40000 ms.
                mBannerTTAd.setSlideIntervalTime(40 * 1000);
                bindBannerAdListener(mBannerTTAd);
                mBannerTTAd.render();
            }
        });
    }

    /**
     * Click, show and render failure only log. Render success puts the view in the container, and
     * dislike uses the default style.
     */
    private static void bindBannerAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("ChannelSdkInterface", "banner onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("ChannelSdkInterface", "Banner onRenderFail code:" + code + "----msg:" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ChannelSdkInterface", "Banner onRenderSuccess");
                // A newly rendered view replaces whatever the container holds, keeping at most one
                // banner. After dismissBanner there is no container and nothing shows.
                bannerView = view;
                if (bannerView != null && bannerLayout != null) {
                    bannerLayout.removeAllViews();
                    bannerLayout.addView(bannerView);
                }
            }
        });
        //dislike设置
        bindDislike(ad, false);
        if (ad.getInteractionType() != 4) {
            return;
        }
    }

    /**
     * 设置广告的不喜欢
     *
     * @param ad
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Both styles react to a choice the same way: they empty the container and stamp
        // bannerCloseTime, so the timer waits adBannerTime before loading again. The custom style
        // needs filter words; without them no dislike dialog is set.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            // The dialog is built from the ad's own filter words.
            final DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    if (bannerLayout != null) {
                        bannerLayout.removeAllViews();
                    }
                    bannerCloseTime = System.currentTimeMillis();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(getContext(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                if (bannerLayout != null) {
                    bannerLayout.removeAllViews();
                }
                bannerCloseTime = System.currentTimeMillis();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The timer is stopped first so no new tick can post, then pending load messages are removed,
     * then the container is detached.
     */
    @Override
    public void dismissBanner() {
        Log.i("ChannelSdkInterface", "dismissBanner");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        bannerHandler.removeMessages(0);
        FrameLayout oldLayout = bannerLayout;
        // The field is cleared before posting, so a load that follows builds a fresh container
        // while the old one is being removed.
        bannerLayout = null;
        // destroy and the container's removal run on the handler's thread rather than the caller's.
        dismissBannerHandler.obtainMessage(0, oldLayout).sendToTarget();
    }

    private static boolean isVideoComplete = false;

    /**
     * A null context counts as portrait.
     */
    private static boolean getLandscape(Context context) {
        if(context == null) return false;
        int orientation = getContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void showChannelAD() {
        // Clearing the guard before the load gives each popup exactly one chance at a close or
        // click callback.
        isClickAd = false;
        loadInteractionAd(Utils.getConfigMapValStr("CHN_INTERSTITIAL_ID"));
    }

    @Override
    protected void showVideoAD() {
        // The flag is reset before the show is posted, so a result left from an earlier video
        // can't carry over.
        isVideoComplete = false;
        videoHandler.sendEmptyMessage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the banner timer and removes the banner before the base class tears down.
        dismissBanner();
        super.onDestroy();
    }

    @Override
    public void pay(String consumeCode, String orderInfo ,String price) {
        // Every call reports payFail at once; no payment is attempted.
        getChannelPayBack().payFail();
    }

    @Override
    public void exit(ExistCallBack exitCallBack) {
        // The dialog is built and shown on the UI thread, whichever thread calls exit.
        getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("是否退出游戏?");
                builder.setTitle("提示");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The game's exit callback runs before System.exit(0) ends the process;
                        // nothing after that line runs.
                        exitCallBack.exit();
                        System.exit(0);
                    }
                });
                // Cancel only closes the dialog, and the game keeps running.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });
    }
}
