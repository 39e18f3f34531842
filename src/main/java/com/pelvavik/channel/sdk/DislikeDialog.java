/*
 * Builds its whole content as a plain vertical list with one padded TextView per FilterWord, in
 * the order of the list. Tapping a row first dismisses the dialog and then hands that row's
 * FilterWord to the listener. If no listener was set, a tap only closes the dialog. An empty word
 * list gives an empty dialog.
 */
package com.pelvavik.channel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * Lists an ad's dislike reasons; a chosen one goes to the OnDislikeItemClick.
 */
public class DislikeDialog extends Dialog {

    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // word is final, so each click listener captures the FilterWord of its own row.
        for (final FilterWord word : words) {
            TextView item = new TextView(context);
            item.setText(word.getName());
            // Padding is in raw pixels, not dp: 40 on the left and right, 30 on the top and
            // bottom.
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so a listener that throws
                    // still leaves the dialog closed.
                    dismiss();
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
