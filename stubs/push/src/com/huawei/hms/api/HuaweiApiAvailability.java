/*
 * Stand-in for the Huawei HMS Core push SDK (com.huawei.hms:push / base), which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    /** 1 = HMS Core missing (0 would be available). */
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
