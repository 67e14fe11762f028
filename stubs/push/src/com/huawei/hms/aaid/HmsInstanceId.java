/*
 * Stand-in for the Huawei HMS Core push SDK (com.huawei.hms:push / base), which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** No HMS Core here: no token (an empty one, as HMS returns while it has none yet). */
    public String getToken(String appId, String tokenScope) {
        return "";
    }
}
