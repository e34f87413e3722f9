// Stand-in for Huawei ID sign-in (com.huawei.hms.support.account): hands out the sign-in service
// and reads the account that the service's sign-in screen returns in its result Intent.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {
    /** Extra of the sign-in screen's result Intent that holds the signed-in AuthAccount. */
    public static final String EXTRA_AUTH_ACCOUNT = "authAccount";
    public static final int SIGN_IN_FAILED = 2002;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = data == null ? null : (AuthAccount) data.getSerializableExtra(EXTRA_AUTH_ACCOUNT);
        if (account == null) {
            return Task.failure(new ApiException(new Status(SIGN_IN_FAILED, "no account in the result", null)));
        }
        return Task.success(account);
    }
}
