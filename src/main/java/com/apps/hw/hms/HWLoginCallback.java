/*
 * Silent sign-in outcome: the stored user entity, or a sign-in intent with error details.
 */
package com.apps.hw.hms;

import android.content.Intent;

public interface HWLoginCallback {
    void onSuccess(HWLoginEntity loginEntity);
    void onFailed(Intent signInIntent,int errorCode,String errorMessage);
}
