/*
 * Wraps Huawei account sign-in and keeps the signed-in user's OpenID, display name and avatar URI
 * in HuaWeiHms.shared under the key loginInfo. init builds an auth service that also asks for the
 * email scope, and it must run before any instance method, since they use that service directly.
 * silentSignInByHwId tries to sign in without UI: on success the account is converted and stored,
 * and on an ApiException the caller gets a full-screen sign-in intent to launch. The static
 * login-info methods read and clear that stored entry, and signOut clears it once the service
 * confirms.
 */
package com.apps.hw.hms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class HWLoginHelp {
    private static final String TAG = "TAG_Account";
    private static final int REQUEST_CODE_SIGN_IN = 1000;
    //帐号的授权服务
    private AccountAuthService mAuthService; //也叫华为登录服务
    // 授权参数（含邮箱）
    private AccountAuthParams mAuthParam;

    public HWLoginHelp() {
    }

    public void init(Activity act) {
        // setEmail adds the email scope to the default parameters, and the same params object goes
        // to getService, so the service and its sign-in intent request the same scopes.
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setEmail().createParams();
        mAuthService = AccountAuthManager.getService(act, mAuthParam);
    }
    // 静默登录,如果用户已经使用华为账号登录同意本应用请求华为账号的相应scope权限，用户以华为账号方式登录应用时，会静默登录成功，不需要用户输入登录密码即可完成登录。
    // 如果静默登录失败，会抛出已知异常，开发者可以调用getSignInIntent()将登录鉴权页面拉起。
    public void silentSignInByHwId(HWLoginCallback mCallback) {
        // The task completes asynchronously, so both callbacks fire after this method has
        // returned.
        final Task<AuthAccount> task = mAuthService.silentSignIn();
        task.addOnSuccessListener(authAccount -> {
            //静默登录成功。
            HWLoginEntity entity = dealWithResultOfSignIn(authAccount);
            if (mCallback != null) {
                mCallback.onSuccess(entity);
            }
        });
        // Only ApiException failures are reported. getLoginIntent cannot return null here, because
        // mAuthService was already used to start this task.
        task.addOnFailureListener(e -> {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                //静默登录失败，用户没有进行华为登录授权，需要用户进行登录授权。
                //用户帐号需要进行有效登录授权才能够获取帐号信息。如调用getSignInIntent方法进行登录授权，拉起有界面授权，这里通过intent跳转。
                Intent signInIntent = getLoginIntent() ;
                if (mCallback != null) {
                    mCallback.onFailed(signInIntent,apiException.getStatusCode(),apiException.getStatusMessage());
                }
            }
        });
    }

    public Intent getLoginIntent(){
        // Returns null when init has not run, so callers must check before starting the activity.
        if (mAuthService == null) {
            return null;
        }
        Intent signInIntent = mAuthService.getSignInIntent();
        // Every intent this helper hands out carries this boolean extra, including the one passed
        // to onFailed after a silent sign-in fails.
        signInIntent.putExtra("intent.extra.isfullscreen", true);
        return signInIntent;
    }
    //从登录结果生成用户信息（OpenID、昵称、头像URL）并保存到本地
    public static HWLoginEntity dealWithResultOfSignIn(AuthAccount authAccount) {
        HWLoginEntity entity = new HWLoginEntity(authAccount.getOpenId(),
                authAccount.getDisplayName(), authAccount.getAvatarUriString());
        setLoginInfo(entity);
        return entity;
    }


    public static void setLoginInfo(HWLoginEntity info) {
         // Needs HuaWeiHms.init to have set shared. The key must match the one used by
         // getLoginInfo and removeLoginInfo.
         HuaWeiHms.shared.setEntity("loginInfo", info);
    }

    public static HWLoginEntity getLoginInfo() {
       // The cast relies on setLoginInfo being the only writer of this key. isLogin treats a null
       // return as signed out.
       return (HWLoginEntity) HuaWeiHms.shared.getEntity("loginInfo");
    }

    /**
     * Reflects only the locally stored entity, not the account service's state.
     */
    public static boolean isLogin() {
        return getLoginInfo() != null;
    }

    public static void removeLoginInfo() {
        HuaWeiHms.shared.remove("loginInfo");
    }
    //登出HUAWEIID
    public void signOut(HWLoginOutCallback callback) {
        // Local info is removed only in the success listener. A failed sign-out therefore leaves
        // isLogin true and reports -1 with the exception message.
        Task<Void> signOutTask = mAuthService.signOut();
        signOutTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "signOut Success");
                removeLoginInfo();//删除本地登录信息
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "signOut fail");
                if (callback != null) {
                    callback.onFailed(-1,e.getMessage());
                }
            }
        });
    }
    //华为账号取消授权HUAWEIID
    public void cancelAuthorization() {
        // Both outcomes are only logged. No callback is given, and loginInfo stays in place.
        Task<Void> task = mAuthService.cancelAuthorization();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "cancelAuthorization success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "cancelAuthorization failure:" + e.getClass().getSimpleName());
            }
        });
    }
}
