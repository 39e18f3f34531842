/*
 * Stand-in for the ad network's SDK, which no registry that this project reaches serves: only
 * the members that the channel code calls, answering with plain placeholder ads.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
