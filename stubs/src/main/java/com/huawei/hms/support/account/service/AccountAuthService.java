// Stand-in for Huawei ID sign-in's service: it holds no authorised account, so silent sign-in
// always asks for the interactive sign-in screen, whose Intent it gives.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final int SIGN_IN_REQUIRED = 2001;
    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public Task<AuthAccount> silentSignIn() {
        return Task.failure(new ApiException(new Status(SIGN_IN_REQUIRED, "sign in required", null)));
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("email", params.isEmail());
    }

    /**
     * Succeeds at once in this stub; the Huawei service first signs the account out.
     */
    public Task<Void> signOut() {
        return Task.success(null);
    }

    public Task<Void> cancelAuthorization() {
        return Task.success(null);
    }
}
