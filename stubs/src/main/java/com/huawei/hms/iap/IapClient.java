// Stand-in for Huawei in-app billing's client: answers from Iap's lists and starts the store's
// pay and subscription screens, which a test answers as the user would.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The library's calls reach the store and finish later; here each answers at once from Iap's
 * lists, or fails while Iap.failure is set.
 */
public class IapClient {
    public static final String ACTION_PAY = "com.huawei.hms.iap.PAY";
    public static final String ACTION_SUBSCRIPTION = "com.huawei.hms.iap.SUBSCRIPTION";
    /** Extras of the pay screen's result Intent. */
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final int ORDER_STATE_CANCEL = 60000;

    /**
     * The library also names consumable and non-consumable types; only subscriptions are here.
     */
    public interface PriceType {
        int IN_APP_SUBSCRIPTION = 2;
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        if (Iap.failure != null) {
            return Task.failure(Iap.failure);
        }
        List<ProductInfo> products = new ArrayList<>();
        for (ProductInfo product : Iap.PRODUCTS) {
            if (product.getPriceType() == req.getPriceType() && req.getProductIds().contains(product.getProductId())) {
                products.add(product);
            }
        }
        return Task.success(new ProductInfoResult(products));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (Iap.failure != null) {
            return Task.failure(Iap.failure);
        }
        Intent payScreen = new Intent(ACTION_PAY)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.success(new PurchaseIntentResult(new Status(0, "success", payScreen)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        String purchaseData = data.getStringExtra(EXTRA_PURCHASE_DATA);
        int returnCode = data.getIntExtra(EXTRA_RETURN_CODE, purchaseData == null ? ORDER_STATE_CANCEL : 0);
        return new PurchaseResultInfo(returnCode, purchaseData);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        if (Iap.failure != null) {
            return Task.failure(Iap.failure);
        }
        return Task.success(new OwnedPurchasesResult(Iap.OWNED_PURCHASES.isEmpty() ? null : new ArrayList<>(Iap.OWNED_PURCHASES)));
    }

    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        if (Iap.failure != null) {
            return Task.failure(Iap.failure);
        }
        return Task.success(new StartIapActivityResult(new Intent(ACTION_SUBSCRIPTION)
                .putExtra("type", req.getType())
                .putExtra("subscribeProductId", req.getSubscribeProductId())));
    }
}
