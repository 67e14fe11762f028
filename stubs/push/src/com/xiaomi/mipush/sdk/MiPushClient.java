/*
 * Stand-in for the Xiaomi MiPush client SDK, which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** Not registered: no regId. */
    public static String getRegId(Context context) {
        return null;
    }

    /** No MIUI push service here. */
    public static boolean shouldUseMIUIPush(Context context) {
        return false;
    }
}
