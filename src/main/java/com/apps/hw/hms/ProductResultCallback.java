/*
 * Product query outcome: the service's product list, or a failure code and message.
 */
package com.apps.hw.hms;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

public interface ProductResultCallback {
    void onSuccessPay(List<ProductInfo> productList);
    void onFailed(int returnCode, String errorMsg);
}
