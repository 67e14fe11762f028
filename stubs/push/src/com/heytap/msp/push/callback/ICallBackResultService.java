/*
 * Stand-in for the OPPO HeyTap MSP push SDK, which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onError(int errorCode, String message);
}
