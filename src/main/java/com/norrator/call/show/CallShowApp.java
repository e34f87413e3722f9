/*
 * Runs once per process: it initializes the HMS helpers, exposes their store as the static shared
 * field (read only after HuaWeiHms.init has run), and then starts xUtils.
 */
package com.norrator.call.show;

import android.app.Application;

import com.apps.hw.hms.HuaWeiHms;
import com.apps.hw.hms.HuaWeiShared;

import org.xutils.x;

public class CallShowApp extends Application {
    // VIP状态和收藏列表的本地存储
    public static HuaWeiShared shared;

    @Override
    public void onCreate() {
        super.onCreate();
        HuaWeiHms.init(this);
        shared = HuaWeiHms.shared;
        x.Ext.init(this);
    }
}
