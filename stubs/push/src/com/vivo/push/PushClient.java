/*
 * Stand-in for the vivo push client SDK (VPush), which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.vivo.push;

import android.content.Context;
import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {
    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    /** No vivo push service here. */
    public boolean isSupport() {
        return false;
    }

    public void checkManifest() {
    }

    public void initialize(PushConfig config) {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(-1);
    }

    public void getRegId(IPushQueryActionListener listener) {
        listener.onFail(-1);
    }
}
