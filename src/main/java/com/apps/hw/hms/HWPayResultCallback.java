/*
 * Subscription result: a purchase record, or a failure code and message.
 */
package com.apps.hw.hms;

import com.huawei.hms.iap.entity.InAppPurchaseData;

public interface HWPayResultCallback {
    void onSuccessPay(InAppPurchaseData purchaseData);
    void onFailed(int returnCode, String errorMsg);
}
