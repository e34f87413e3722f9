package com.apps.hw.hms;

public interface  HWPayCallback {
    void onSuccessPaymentPage();
    void onFiled(int returnCode, String errorMsg);
}
