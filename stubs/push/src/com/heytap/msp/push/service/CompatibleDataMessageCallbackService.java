/*
 * Stand-in for the OPPO HeyTap MSP push SDK, which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {
    public void processMessage(Context context, DataMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
