/*
 * Stand-in for the Huawei AppGallery Connect core SDK (com.huawei.agconnect:agconnect-core), which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.huawei.agconnect;

public class AGConnectOptions {
    /** No agconnect-services.json here: every path is absent. */
    public String getString(String path) {
        return null;
    }
}
