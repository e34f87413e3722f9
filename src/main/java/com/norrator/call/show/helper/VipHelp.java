/*
 * Stores a VIP flag in the app's shared store and reports it only while HWLoginHelp says the user
 * is logged in.
 */
package com.norrator.call.show.helper;

import com.apps.hw.hms.HWLoginHelp;
import com.norrator.call.show.CallShowApp;

public class VipHelp {

    // vip的key
    private static final String VIP_KEY = "vip_state";

    public static void setVipState(boolean isVip) {
        CallShowApp.shared.setValue(VIP_KEY, isVip);
    }

    public static boolean isVip() {
        // A stored true flag is ignored when logged out.
        if(!HWLoginHelp.isLogin()) {
            return false;
        }
        return (Boolean) CallShowApp.shared.getValue(VIP_KEY, false);
    }
}
