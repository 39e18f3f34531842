/*
 * Stand-in for the ad network's SDK, which no registry that this project reaches serves: only
 * the members that the channel code calls, answering with plain placeholder ads.
 */
package com.bytedance.sdk.openadsdk;

/**
 * A reason a user may give for disliking an ad.
 */
public class FilterWord {
    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
