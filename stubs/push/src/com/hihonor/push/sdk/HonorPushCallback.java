/*
 * Stand-in for the Honor push SDK (com.hihonor.mcs:push), which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
