package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Test code only: gives the billing stand-in a purchase, as the store would hold it.
 */
public class OwnedPurchases {

    public static void Put(String productType, String json) throws JSONException {
        BillingClient.OWNED.computeIfAbsent(productType, type -> new ArrayList<>()).add(new Purchase(json, "signature"));
    }

    public static void Clear() {
        BillingClient.OWNED.clear();
    }
}
