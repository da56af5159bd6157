/*
 * Pairs a SKU string with its type and a subscription index. Every field has a getter and a
 * setter, so an instance can be changed after it is created.
 */
package com.dorvotor.rer.chest.xray.fndbas.objects;

public class FndSku {
    private String sku;
    private String sku_type;
    private int subscription_index;

    public FndSku(String sku, String sku_type,int subscription_index ) {
        this.sku = sku;
        this.sku_type = sku_type;
        this.subscription_index = subscription_index;
    }
    /**
     * Sets subscription_index to 0, the same result as passing 0 to the three-argument
     * constructor.
     */
    public FndSku(String sku, String sku_type ) {
        this.sku = sku;
        this.sku_type = sku_type;
        this.subscription_index = 0;
    }

    public String GetSku() {
        return sku;
    }

    public void SetSku(String sku) {
        this.sku = sku;
    }

    public String GetSkuType() {
        return sku_type;
    }

    public void SetSkuType(String sku_type) {
        this.sku_type = sku_type;
    }

    public int GetSubscriptionIndex() {
        return subscription_index;
    }

    public void SetSubscriptionIndex(int subscription_index) {
        this.subscription_index = subscription_index;
    }
}
