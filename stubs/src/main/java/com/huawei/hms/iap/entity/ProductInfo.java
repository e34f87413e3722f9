// Stand-in for Huawei in-app billing's product.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId;
    private final String productName;
    private final String price;
    private final int priceType;

    public ProductInfo(String productId, String productName, String price, int priceType) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.priceType = priceType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }
}
