/*
 * Stand-in for the channel SDK com.quicksdk (sign-in, pay, exit), which is not part of this
 * project and no registry serves. It answers from what the app passes and from settings, and
 * calls the app back on the main thread.
 */
package com.quicksdk;

/** The channel's type is the setting quicksdk.channelType (default 0). */
public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return Integer.getInteger("quicksdk.channelType", 0);
    }
}
