/*
 * Stand-in for the Honor push SDK (com.hihonor.mcs:push), which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /** No Honor push service here. */
    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean isAutoInitEnabled) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(-1, "Honor push service not available");
    }
}
