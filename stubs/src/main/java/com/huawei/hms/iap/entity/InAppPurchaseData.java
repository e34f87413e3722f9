// Stand-in for Huawei in-app billing's purchase data, parsed from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only two of the library class's many fields.
 */
public class InAppPurchaseData {
    private final int purchaseState;
    private final boolean subValid;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        purchaseState = object.getInt("purchaseState");
        subValid = object.getBoolean("subIsValid");
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isSubValid() {
        return subValid;
    }
}
