/*
 * Stand-in for the OPPO HeyTap MSP push SDK, which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.heytap.msp.push;

import android.content.Context;
import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private HeytapPushManager() {
    }

    public static void init(Context context, boolean needLog) {
    }

    /** No OPPO push service here. */
    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService callback) {
        if (callback != null) callback.onError(-1, "OPPO push service not available");
    }

    /** Not registered: no registration id. */
    public static String getRegisterID() {
        return null;
    }
}
