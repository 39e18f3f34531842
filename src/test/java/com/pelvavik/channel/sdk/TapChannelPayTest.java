/*
 * Checks TapChannelPay's observable behaviour through the game-facing ChannelSdkInterface. Every
 * callback is recorded as a string in calls, so each test can assert the exact sequence. Each test
 * builds a fresh Activity, registers the recording callbacks, calls init and drains the main
 * Looper; onDestroy runs afterwards so banner reloads stop. The ad classes under stubs fail their
 * loads when there is no active network, which network() toggles through Robolectric's
 * ConnectivityManager shadow. Banner timing uses real wall-clock time, so banner tests sleep and
 * poll instead of advancing Robolectric's clock.
 */
package com.pelvavik.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelvavik.channel.common.ChannelSdkInterface;
import com.pelvavik.channel.common.InnerAdCallBack;
import com.pelvavik.channel.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TapChannelPayTest {

    /**
     * Callback names in the order they arrive; tests that check only a later step clear it first.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private ChannelSdkInterface sdk;

    @Before
    public void startLikeAGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = ChannelSdkInterface.getInstance(activity);
        sdk.setAdCallBack(new InnerAdCallBack() {
            public void onSuccess() { calls.add("onSuccess"); }
            public void onFailed() { calls.add("onFailed"); }
            public void onShowAd(boolean show) { calls.add("onShowAd(" + show + ")"); }
            public void onCloseAd() { calls.add("onCloseAd"); }
            public void onBannerFailed() { calls.add("onBannerFailed"); }
        });
        sdk.setChannelPayBack(() -> calls.add("payFail"));
        sdk.init();
        // Drains what init posted so that, as startGivesTapChannelPayWithAVideoReady expects, a
        // reward video is ready before the test body runs.
        idle();
    }

    @After
    public void stop() {
        // Stops the banner timer, so a reload started in one test cannot post into the next test.
        sdk.onDestroy();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the device's active network and gives back the one it had. */
    private static NetworkInfo network(NetworkInfo info) {
        // Passing null leaves no active network, which makes the ad loads under stubs call
        // onError; passing back the returned value restores the previous state.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return old;
    }

    /**
     * Polls every 50 ms and drains the main Looper each time, so posted loads and renders run;
     * fails once ms of wall-clock time have passed.
     */
    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }

    /** Waits, without running it, until the banner timer posts a load to the main Looper. */
    private static void loadPosted() throws InterruptedException {
        long end = System.currentTimeMillis() + 7000;
        // isIdle turns false once another thread posts to the paused main Looper. The loop never
        // drains it, so the posted load stays queued for the caller to run or to drop.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Polls until the given time, checking that no banner shows meanwhile. */
    private void noBannerUntil(long until) throws InterruptedException {
        while (System.currentTimeMillis() < until) {
            Thread.sleep(50);
            idle();
            // Checked after every drain, so even a banner that appears briefly fails the test.
            assertTrue(banners().isEmpty());
        }
    }

    /**
     * Finds banner views by their text: the placeholder ad shows its slot's code id, which here is
     * the banner position id from the config.
     */
    private ArrayList<View> banners() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found,
                Utils.getConfigMapValStr("CHN_BANNER_POSITION_ID"), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static View adView(Dialog dialog) {
        // The ad view is the first child of the dialog's content frame, where setContentView
        // placed it.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startGivesTapChannelPayWithAVideoReady() {
        assertTrue(sdk instanceof TapChannelPay);
        sdk.showRewardVideoAD();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No callback arrives while the video is playing; a result comes only when it ends or is
        // closed.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void bannerShowsAloneAtTheBottom() throws InterruptedException {
        sdk.showBanner();
        // A second showBanner must not add a second banner; waitFor then waits for exactly one.
        sdk.showBanner();
        waitFor(() -> banners().size() == 1, 10000);
        FrameLayout container = (FrameLayout) banners().get(0).getParent();
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        // The container holds the banner and nothing else.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void dislikeEmptiesTheBannerAndHoldsTheReloadBack() throws InterruptedException {
        sdk.showBanner();
        waitFor(() -> banners().size() == 1, 10000);
        // Past the interval since the load, before the next 5 s tick: only the dislike holds it.
        Thread.sleep(Utils.getAdBannerTime());
        FrameLayout container = (FrameLayout) banners().get(0).getParent();
        // A long press opens the dislike list; choosing item 0 reports the dislike.
        banners().get(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // The dislike removes the banner view but leaves its container attached to the decor view.
        assertEquals(0, container.getChildCount());
        // For one more interval no banner may come back; after that, one must reappear in the same
        // container within 7 s.
        noBannerUntil(System.currentTimeMillis() + Utils.getAdBannerTime());
        waitFor(() -> banners().size() == 1, 7000);
        assertEquals(1, container.getChildCount());
        // The dislike list is opened before dismissBanner and answered after it, so a dislike
        // arriving once the banner is gone must not throw; answering it also closes the dialog for
        // the next test.
        banners().get(0).performLongClick();
        sdk.dismissBanner();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
    }

    @Test
    public void dismissBannerAndOnDestroyTakeItOffAndStopTheReloads() throws InterruptedException {
        sdk.showBanner();
        waitFor(() -> banners().size() == 1, 10000);
        View banner = banners().get(0);
        View container = (View) banner.getParent();
        // Without the dismiss, the tick 5 s after the load would load again.
        long nextTick = System.currentTimeMillis() + 5500;
        sdk.dismissBanner();
        idle();
        // Both the banner and its container must leave the decor view.
        assertEquals(null, banner.getParent());
        assertEquals(null, container.getParent());
        noBannerUntil(nextTick);
        sdk.showBanner();
        // After a dismiss, a new showBanner must work again, within 3 s.
        waitFor(() -> banners().size() == 1, 3000);
        sdk.onDestroy();
        idle();
        assertTrue(banners().isEmpty());
        // Dismissed before the posted load runs, then after it sent its request, online and then
        // offline: nothing shows.
        sdk.showBanner();
        loadPosted();
        sdk.dismissBanner();
        noBannerUntil(System.currentTimeMillis() + 500);
        // Arrays.asList evaluates network(null) first, so the list holds the saved online network
        // and then null. Each pass sets that state, calls showBanner, waits for the posted load,
        // runs it, and then dismisses.
        for (NetworkInfo info : Arrays.asList(network(null), null)) {
            network(info);
            sdk.showBanner();
            loadPosted();
            // runOneTask runs only the load, which posts the ad request; the answer, an ad or
            // onError, is still queued when dismissBanner runs.
            shadowOf(Looper.getMainLooper()).runOneTask();
            sdk.dismissBanner();
            noBannerUntil(System.currentTimeMillis() + 500);
        }
    }

    @Test
    public void failedBannerLoadReportsOnBannerFailed() throws InterruptedException {
        // With no network the banner load calls onError, and the game must receive onBannerFailed.
        network(null);
        sdk.showBanner();
        waitFor(() -> calls.contains("onBannerFailed"), 10000);
    }

    @Test
    public void showPopupShowsTheInterstitial() {
        sdk.showPopupAD();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Showing reports onShowAd(true) and nothing else until the player acts.
        assertEquals(Arrays.asList("onShowAd(true)"), calls);
    }

    @Test
    public void interstitialReportsOnlyTheFirstOfCloseAndClick() {
        sdk.showPopupAD();
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Closing without a click reports onCloseAd.
        assertEquals(Arrays.asList("onShowAd(true)", "onCloseAd"), calls);
        calls.clear();
        // pauseGame also shows an interstitial; the second half of the test relies on this.
        sdk.pauseGame();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        adView(dialog).performClick();
        dialog.cancel();
        idle();
        // A click reports onSuccess, and the close that follows adds nothing: only the first of
        // click and close is reported.
        assertEquals(Arrays.asList("onShowAd(true)", "onSuccess"), calls);
    }

    @Test
    public void failedInterstitialLoadReportsOnFailed() {
        network(null);
        sdk.showPopupAD();
        idle();
        // With no network the load fails, nothing is shown, and onFailed is the only call.
        assertEquals(Arrays.asList("onFailed"), calls);
    }

    @Test
    public void videoPlayedToTheEndSucceedsAndTheNextIsReady() {
        sdk.showRewardVideoAD();
        idle();
        Dialog first = ShadowDialog.getLatestDialog();
        // Moving the clock forward by PLAY_TIME lets the video finish, so the dismiss that follows
        // reports onSuccess.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTRewardVideoAd.PLAY_TIME));
        first.dismiss();
        idle();
        assertEquals(Arrays.asList("onSuccess"), calls);
        sdk.showRewardVideoAD();
        idle();
        // The next show opens a new dialog, which means a new video was loaded after the first one
        // finished.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoClosedEarlyFails() {
        sdk.showRewardVideoAD();
        idle();
        // Cancelling before PLAY_TIME has passed reports onFailed.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(Arrays.asList("onFailed"), calls);
    }

    @Test
    public void videoFailsAtOnceWhenNoneIsCachedAndLoadsAgain() {
        // Saves the online network so it can be restored before the second show.
        NetworkInfo online = network(null);
        sdk.showRewardVideoAD();
        idle();
        // The cached video played and the next preload failed.
        Dialog played = ShadowDialog.getLatestDialog();
        played.cancel();
        idle();
        calls.clear();
        network(online);
        // Back online, the first show finds no cached video: it reports onFailed at once, shows no
        // new dialog, and starts a new load.
        sdk.showRewardVideoAD();
        idle();
        assertEquals(Arrays.asList("onFailed"), calls);
        assertSame(played, ShadowDialog.getLatestDialog());
        // That load completed during the previous idle(), so this show plays a new video.
        sdk.showRewardVideoAD();
        idle();
        assertNotSame(played, ShadowDialog.getLatestDialog());
    }

    @Test
    public void payReportsPayFail() {
        sdk.pay("1", "order", "6");
        // pay reports payFail synchronously; no Looper drain is needed.
        assertEquals(Arrays.asList("payFail"), calls);
    }

    @Test
    public void exitCancelClosesTheDialogAndCallsNothing() {
        sdk.exit(() -> calls.add("exit"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The negative button closes the dialog without calling the game's exit callback.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void exitQuitCallsExitThenEndsTheProcess() {
        sdk.exit(() -> calls.add("exit"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Allows everything except System.exit, which it turns into a SecurityException carrying
        // the exit status, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The dialog's button listener runs from the main Looper, so System.exit is reached
            // inside idle(). The exception may come back wrapped, so the loop follows causes down
            // to the SecurityException.
            Throwable thrown = assertThrows(RuntimeException.class, TapChannelPayTest::idle);
            while (!(thrown instanceof SecurityException)) {
                thrown = thrown.getCause();
            }
            assertEquals("exit 0", thrown.getMessage());
        } finally {
            // Reset in finally, so a failed assertion cannot leave System.exit blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        // The game's exit callback ran before the process would have ended.
        assertEquals(Arrays.asList("exit"), calls);
    }
}
