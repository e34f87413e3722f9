// Stand-in for Huawei ID sign-in's request parameter builder.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean email;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.email = params.isEmail();
    }

    public AccountAuthParamsHelper setEmail() {
        email = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(email);
    }
}
