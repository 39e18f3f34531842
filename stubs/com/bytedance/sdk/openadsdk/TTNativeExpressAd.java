/*
 * Stand-in for the ad network's SDK, which no registry that this project reaches serves: only
 * the members that the channel code calls, answering with plain placeholder ads.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * A banner or interstitial ad. render() makes its view: a solid placeholder of the slot's express
 * size that shows the code id. A click on it reports onAdClicked, a long press opens the dislike
 * choice, and onAdShow comes once it is on a window.
 */
public class TTNativeExpressAd {

    /** The stand-in's ads open a page; none downloads an app (type 4). */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private static final List<FilterWord> FILTER_WORDS = Arrays.asList(
            new FilterWord("1", "不感兴趣"), new FilterWord("2", "重复出现"));

    private final Context context;
    private final AdSlot adSlot;
    private View expressView;
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;
    private int slideIntervalTime;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    static TextView placeholder(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        float density = context.getResources().getDisplayMetrics().density;
        expressView = placeholder(context, adSlot.codeId, Color.rgb(21, 101, 192));
        expressView.setLayoutParams(new ViewGroup.LayoutParams((int) (adSlot.expressWidth * density),
                (int) (adSlot.expressHeight * density)));
        expressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
        expressView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDislike();
                return true;
            }
        });
        expressView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, getInteractionType());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // This stub reports success at once, inside render(), and never calls onRenderFail, unlike
        // the real SDK, which renders asynchronously and can report a render failure.
        listener.onRenderSuccess(expressView, adSlot.expressWidth, adSlot.expressHeight);
    }

    /** Shows the rendered interstitial in a dialog; closing it reports onAdDismiss. */
    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(expressView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    /** Takes the ad's view off the screen. */
    public void destroy() {
        if (expressView != null && expressView.getParent() != null) {
            ((ViewGroup) expressView.getParent()).removeView(expressView);
        }
    }

    public int getInteractionType() {
        // This stub always returns the fixed browser type, whatever the ad, whereas the real SDK
        // reports the interaction type that each loaded ad carries.
        return INTERACTION_TYPE_BROWSER;
    }

    /** The stand-in has one creative, so nothing rotates. */
    public void setSlideIntervalTime(int slideIntervalTime) {
        this.slideIntervalTime = slideIntervalTime;
    }

    public List<FilterWord> getFilterWords() {
        // This stub returns the same fixed list for every ad, whereas the real SDK gives the
        // filter words that come with each ad.
        return FILTER_WORDS;
    }

    public void setDislikeDialog(Dialog dislikeDialog) {
        this.dislikeDialog = dislikeDialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    private void showDislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        if (dislikeCallback == null) {
            return;
        }
        final String[] names = new String[FILTER_WORDS.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = FILTER_WORDS.get(i).getName();
        }
        new AlertDialog.Builder(dislikeActivity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dislikeCallback.onSelected(which, names[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dislikeCallback.onCancel();
                    }
                })
                .show();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
