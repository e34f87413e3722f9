package com.apps.hw.hms;

import com.huawei.hms.iap.entity.InAppPurchaseData;

public interface HWPayResultCallback {
    void onSuccessPay(InAppPurchaseData purchaseData);
    void onFiled(int returnCode, String errorMsg);
}
