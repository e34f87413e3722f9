/*
 * Sign-out outcome; a failure carries -1 and the exception message.
 */
package com.apps.hw.hms;

public interface HWLoginOutCallback {
    void onSuccess();
    void onFailed(int errorCode,String errorMessage);
}
