/*
 * Static helpers for Huawei in-app subscriptions. Each one builds an IAP client from the given
 * Activity and reports asynchronously through task listeners. A purchase runs in steps:
 * queryProduct fetches product details, paySubscribe launches the payment page with a request
 * code, and the Intent returned to the Activity's result handler goes to addSubscriptionPayResult,
 * which checks the purchase and reports it. querySubscription lists owned subscriptions, and the
 * two start methods open the store's subscription management or edit pages. Service failures are
 * passed on with their status codes, and the helpers' own conditions use -1 and -100 through -103.
 */
package com.apps.hw.hms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

import org.json.JSONException;

public class HWPayHelp {

    //查询商品
    public static void queryProduct(Activity act, List<String> productIds, final ProductResultCallback call) {
        // The request is fixed to the subscription price type, so this helper is meant for
        // subscription product ids only.
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 商品类型，0：消耗型商品；1：非消耗型商品；2：订阅型商品。
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        req.setProductIds(productIds);
        // Listeners run later, so this method returns before either callback fires.
        Task<ProductInfoResult> task = Iap.getIapClient(act).obtainProductInfo(req);
        task.addOnSuccessListener(result -> {
            // The list is passed on unchanged, with no check for an empty list.
            List<ProductInfo> productList = result.getProductInfoList();
            if (call != null) {
                call.onSuccessPay(productList);
            }
        })
                .addOnFailureListener(e -> {
                    // An IapApiException supplies the service's status code; any other exception
                    // is reported as -1 with its message.
                    if (e instanceof IapApiException) {
                        IapApiException apiException = (IapApiException) e;
                        int statusCode = apiException.getStatusCode();
                        if (call != null) {
                            call.onFailed(statusCode, apiException.getMessage());
                        }
                    } else {
                        if (call != null) {
                            call.onFailed(-1, e.getMessage());
                        }
                    }
                });
    }

    //支付订操作
//    priceType商品类型：0：消耗型商品；1：非消耗型商品；2：订阅型商品。
//    developerPayload商家侧保留信息，此参数对应“sign”参数值中的developerPayload字段。
//    createPurchaseIntent(req)
    public static void paySubscribe(final Activity activity, int requestCode, String productId, HWPayCallback callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        // The product id is reused as the developer payload for this order.
        req.setDeveloperPayload(productId);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(result -> {
            Status status = result.getStatus();
            // The payment page can only be reached through the status resolution. When there is
            // none, neither callback fires.
            if (status.hasResolution()) {
                try {
                    // Launches the payment UI for a result. The outcome arrives in the Activity's
                    // onActivityResult with this requestCode, and that Intent is what
                    // addSubscriptionPayResult expects.
                    status.startResolutionForResult(activity, requestCode);
                    if (callback != null) {
                        // Fires right after the launch returns, before the user pays, so it only
                        // means the page was opened.
                        callback.onSuccessPaymentPage();
                    }
                } catch (IntentSender.SendIntentException exp) {
                }
            }
        })
                .addOnFailureListener(e -> {
                    if (e instanceof IapApiException) {
                        IapApiException apiException = (IapApiException) e;
                        // The message here comes from the status error string, whereas
                        // queryProduct passes the exception message.
                        String errorMsg = apiException.getStatus().getErrorString();
                        int returnCode = apiException.getStatusCode();
                        if (callback != null) {
                            callback.onFailed(returnCode, errorMsg);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * 添加订阅支付结果回调方法
     *
     * @param intent data
     */
    public static void addSubscriptionPayResult(Activity activity ,Intent intent, HWPayResultCallback call) {
        // A null Intent is logged and the method returns without calling call, so the caller gets
        // no result at all.
        if (intent == null) {
            Log.e("onActivityResult", "data is null");
            return;
        }
        // Parses the Intent returned by the payment activity; the switch below maps its return
        // code onto this helper's callbacks.
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(intent);
         //出现以下错误码，表示异常订阅，需要给与用户提示，不能发放商品。
        switch (purchaseResultInfo.getReturnCode()) {
            case 60000:
                if (call != null) {
                    call.onFailed(-100, "取消支付");
                }
                break;
            case -1:
            case 1:
            case 60051:
                if (call != null) {
                    call.onFailed(-102, "");
                }
                break;
            case 0:
                // Only this branch parses the purchase JSON to decide whether the subscription can
                // be granted.
                String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                try {
                    InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                    //检验订阅是否有效且已购买。
                    boolean isSubValid = inAppPurchaseDataBean.isSubValid();
                    int purchaseState = inAppPurchaseDataBean.getPurchaseState();

                    // Both conditions must hold. For example, a record with purchaseState 0 but
                    // isSubValid false, or one with state 1, is reported as -101.
                    if (isSubValid && purchaseState == 0) {
                        if (call != null) {
                            call.onSuccessPay(inAppPurchaseDataBean);
                        }
                    } else {
                        if (call != null) {
                            call.onFailed(-101, "");
                        }
                    }
                    Log.i("PAY_TAG", "paySub:" + purchaseState + ",isSubValid:" + isSubValid);
                } catch (JSONException e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询是否订阅成功
     */
    public static void querySubscription(Activity act,HWPayResultCallback call) {
        //非消耗型和订阅型所有商品的信息
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Owned purchases are requested for the subscription type only.
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(act).obtainOwnedPurchases(req);
        task.addOnSuccessListener(result -> {
            // inAppPurchaseDataList字段赋值非空表示用户有订阅、购买记录。
            if (result != null && result.getInAppPurchaseDataList() != null) {
                List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                // Each parsed record goes to onSuccessPay, so one query can call back several
                // times. purchaseState and isSubValid are only logged here and do not filter
                // records.
                for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                    String inAppPurchaseData = inAppPurchaseDataList.get(i);
                    //每笔订单都有一个状态码purchaseState
                    //purchaseState=0：已购买（用户已成功购买）；
                    //purchaseState=1：已取消。
                    try {
                        InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                        int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                        boolean isSubValid = inAppPurchaseDataBean.isSubValid();
                        if (call != null) {
                            call.onSuccessPay(inAppPurchaseDataBean);
                        }
                        Log.i("PAY_TAG", "querySub:" + purchaseState + ",isSubValid:" + isSubValid);
                    } catch (JSONException e) {
                    }
                }
            } else {
                if (call != null) {
                    call.onFailed(-103, "");
                }
            }
        }).addOnFailureListener(e -> {
            // Service errors keep their status code and error string. Other exceptions reuse -103,
            // the same code as a missing list, with the exception message.
            if (e instanceof IapApiException) {
                IapApiException apiException = (IapApiException) e;
                Status status = apiException.getStatus();
                int returnCode = apiException.getStatusCode();
                Log.i("PAY_TAG", "querySub:" + e.getMessage());
                if (call != null) {
                    call.onFailed(returnCode, status.getErrorString());
                }
            } else {
                Log.i("PAY_TAG", "querySub:" + e.getMessage());
                if (call != null) {
                    call.onFailed(-103, e.getMessage());
                }
            }
        });
    }
    // 打开订阅管理页
    public static void startSubManager(Activity activity){
        // Opens the store's subscription management page. Nothing is reported back to the caller,
        // and failures are only logged.
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);

        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i("startIapActivity", "onSuccess");
                // Launches the page from the given Activity; a null result launches nothing.
                if (null != result) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    // 推出订阅商品编辑入口
    public static void startEditSubscribe(Activity activity,String subscribeProductId){
        // Follows the same flow as startSubManager, but targets the edit page for a single
        // subscription product id.
        StartIapActivityReq req = new StartIapActivityReq();
        req.setSubscribeProductId(subscribeProductId); //订阅商品编号

        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_EDIT_ACTIVITY);
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i("startIapActivity", "onSuccess");
                if (null != result) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }
}
