// Stand-in for Huawei in-app billing (com.huawei.hms.iap). The store here has sold nothing: it
// offers no product and the user owns no purchase until a test's own call fills these lists, and
// every call fails with `failure` while a test has set one.
package com.huawei.hms.iap;

import android.app.Activity;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class Iap {
    public static final List<ProductInfo> PRODUCTS = new ArrayList<>();
    /** The user's purchases, each as its InAppPurchaseData JSON. */
    public static final List<String> OWNED_PURCHASES = new ArrayList<>();
    public static Exception failure;

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
