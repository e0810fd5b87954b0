/*
 * Parses one purchase's JSON once at construction and keeps the raw string with the SKU, token and
 * developer payload read from it; only the token getter is package-private, for IabHelper's
 * consume call.
 */
package com.galtevel.sdk.google.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One verified purchase as the store reports it: its JSON data and the item type it was bought as.
 */
public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;

        // Only malformed JSON throws; optString turns a missing field into an empty string instead
        // of failing.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
