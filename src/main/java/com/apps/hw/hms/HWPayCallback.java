/*
 * Purchase start: the payment page opened, or creating the purchase intent failed.
 */
package com.apps.hw.hms;

public interface  HWPayCallback {
    void onSuccessPaymentPage();
    void onFailed(int returnCode, String errorMsg);
}
