/*
 * Drives the SDK the way a game would, under Robolectric, and prints every callback instead of
 * asserting. It builds a real Activity, installs printing callbacks and calls init. It then runs
 * banner, interstitial, reward video, pay and exit in turn. Robolectric keeps the main Looper
 * paused, so work posted by the ad loaders stays queued until idle() drains it after each step.
 */
package com.pelvavik.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.InnerAdCallBack;
import com.pelvavik.channel.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** A game's part: start the channel SDK and call each job, printing what comes back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSdkInterface sdk = ChannelSdkInterface.getInstance(activity);
        sdk.setAdCallBack(new InnerAdCallBack() {
            public void onSuccess() { System.out.println("game got onSuccess"); }
            public void onFailed() { System.out.println("game got onFailed"); }
            public void onShowAd(boolean show) { System.out.println("game got onShowAd(" + show + ")"); }
            public void onCloseAd() { System.out.println("game got onCloseAd"); }
            public void onBannerFailed() { System.out.println("game got onBannerFailed"); }
        });
        sdk.setChannelPayBack(() -> System.out.println("game got payFail"));
        sdk.init();
        idle();

        sdk.showBanner();
        ArrayList<View> banner = new ArrayList<>();
        // Polls at most 100 times, 50 ms apart (about 5 s of wall-clock time), because the banner
        // arrives later from a timer. The banner view is found by its text, which is the banner
        // position id from the config.
        for (int i = 0; i < 100 && banner.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
            activity.getWindow().getDecorView().findViewsWithText(banner,
                    Utils.getConfigMapValStr("CHN_BANNER_POSITION_ID"), View.FIND_VIEWS_WITH_TEXT);
        }
        System.out.println("banner shown: " + !banner.isEmpty());
        sdk.dismissBanner();
        idle();
        // banner.get(0) throws IndexOutOfBoundsException if the banner never appeared during the
        // polling loop.
        System.out.println("banner shown after dismissBanner: " + (banner.get(0).getParent() != null));

        sdk.showPopupAD();
        idle();
        System.out.println("interstitial shown; the player closes it");
        // Cancelling the latest dialog closes the interstitial the way a player's back press
        // would.
        ShadowDialog.getLatestDialog().cancel();
        idle();

        sdk.showRewardVideoAD();
        idle();
        // idleFor moves Robolectric's clock forward by the video's PLAY_TIME, so the video counts
        // as watched to the end before it is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTRewardVideoAd.PLAY_TIME));
        System.out.println("reward video played to the end; the player closes it");
        ShadowDialog.getLatestDialog().cancel();
        idle();

        sdk.pay("1", "order", "6");

        sdk.exit(() -> System.out.println("game got exit"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("exit dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        // The negative button only closes the dialog; the game's exit callback is not called.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("取消 pressed; exit dialog still shown: " + dialog.isShowing());
        // Ends the SDK's work, including the banner reloads, as TapChannelPayTest checks.
        sdk.onDestroy();
    }
}
