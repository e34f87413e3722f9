/*
 * Subscribes a signed-in user to the VIP product. On opening, it queries the product to show its
 * name and price, and it offers a login dialog if nobody is signed in. That dialog tries silent
 * sign-in and falls back to the account sign-in screen. The pay screen's result comes back through
 * onActivityResult, where success saves the VIP state and closes the screen.
 */
package com.norrator.call.show.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.apps.hw.hms.HWLoginCallback;
import com.apps.hw.hms.HWLoginEntity;
import com.apps.hw.hms.HWLoginHelp;
import com.apps.hw.hms.HWPayCallback;
import com.apps.hw.hms.HWPayHelp;
import com.apps.hw.hms.HWPayResultCallback;
import com.apps.hw.hms.ProductResultCallback;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.norrator.call.show.R;
import com.norrator.call.show.dialog.LoginDialog;
import com.norrator.call.show.helper.VipHelp;

import java.util.Collections;
import java.util.List;

/**
 * 开通VIP：需要先登录华为帐号，再订阅会员商品
 */
public class VipActivity extends CallShowBaseActivity {
    /**
     * The same product id is used for the price query and the subscription; the test base also
     * offers it.
     */
    public static final String VIP_PRODUCT_ID = "call_show_vip";
    /**
     * Tags the pay screen so onActivityResult can tell its result apart; sign-in results arrive
     * through launch's callback instead.
     */
    private static final int REQUEST_CODE_PAY = 2001;
    private TextView tv_product;
    private TextView tv_buy;
    private HWLoginHelp hwLoginHelp;

    @Override
    public int bindLayout() {
        setStatusBarColor(R.color.black);
        setStatusBarTextColor(false);
        return R.layout.activity_vip;
    }

    @Override
    public void initView(View view) {
        tv_product = $(R.id.tv_product);
        tv_buy = $(R.id.tv_buy);
    }

    @Override
    public void initBusiness(Context context) {
        // Created before any path can reach hwLogin, which uses it.
        hwLoginHelp = new HWLoginHelp();
        hwLoginHelp.init(this);
        HWPayHelp.queryProduct(this, Collections.singletonList(VIP_PRODUCT_ID), new ProductResultCallback() {
            @Override
            public void onSuccessPay(List<ProductInfo> productList) {
                // Only the first returned product is shown, as its name, two spaces and its price;
                // an empty or null list leaves the text unchanged.
                if (productList != null && productList.size() > 0) {
                    ProductInfo product = productList.get(0);
                    tv_product.setText(product.getProductName() + "  " + product.getPrice());
                }
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                toast("获取商品失败:" + returnCode);
            }
        });
        if (!HWLoginHelp.isLogin()) {
            showLoginDialog();
        }
    }

    @Override
    public void initClick(View view) {
        tv_buy.setOnClickListener(v -> {
            // Without sign-in, the click only shows the dialog.
            if (!HWLoginHelp.isLogin()) {
                showLoginDialog();
                return;
            }
            HWPayHelp.paySubscribe(this, REQUEST_CODE_PAY, VIP_PRODUCT_ID, new HWPayCallback() {
                // Opening the page is not the outcome; the outcome arrives in onActivityResult
                // under REQUEST_CODE_PAY.
                @Override
                public void onSuccessPaymentPage() {
                }

                @Override
                public void onFailed(int returnCode, String errorMsg) {
                    toast("支付失败:" + returnCode);
                }
            });
        });
    }

    private void showLoginDialog() {
        new LoginDialog(this).setListener(this::hwLogin).show();
    }

    /**
     * 先静默登录，失败后拉起华为帐号登录页面
     */
    private void hwLogin() {
        hwLoginHelp.silentSignInByHwId(new HWLoginCallback() {
            @Override
            public void onSuccess(HWLoginEntity loginEntity) {
                toast("登录成功");
            }

            @Override
            public void onFailed(Intent signInIntent, int errorCode, String errorMessage) {
                // launch starts the sign-in intent and runs the lambda with its result; a
                // cancelled or other non-OK result is dropped with no message.
                launch(signInIntent, (resultCode, data) -> {
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    Task<AuthAccount> task = AccountAuthManager.parseAuthResultFromIntent(data);
                    if (task.isSuccessful()) {
                        HWLoginHelp.dealWithResultOfSignIn(task.getResult());
                        toast("登录成功");
                    } else {
                        // The failed task's exception is read as an ApiException to show its
                        // status code.
                        toast("登录失败，" + ((ApiException) task.getException()).getStatusCode());
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes stop after super.
        if (requestCode != REQUEST_CODE_PAY) {
            return;
        }
        HWPayHelp.addSubscriptionPayResult(this, data, new HWPayResultCallback() {
            @Override
            public void onSuccessPay(InAppPurchaseData purchaseData) {
                // VIP is saved before finishing, so the screen returned to can read the new state.
                VipHelp.setVipState(true);
                toast("开通成功");
                finish();
            }

            @Override
            public void onFailed(int returnCode, String errorMsg) {
                // Code -100 shows errorMsg as given; any other code c shows 开通失败:c.
                toast(returnCode == -100 ? errorMsg : "开通失败:" + returnCode);
            }
        });
    }
}
