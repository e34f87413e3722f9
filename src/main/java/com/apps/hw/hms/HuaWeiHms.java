/*
 * Holds the shared HuaWeiShared store; init must run before login info is stored or read.
 */
package com.apps.hw.hms;

import android.app.Application;

public class HuaWeiHms {
    public  static HuaWeiShared shared;
    public static void init(Application application) {
        shared = HuaWeiShared.init(application);
    }
}
