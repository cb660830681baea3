/*
 * Stand-in for a billing purchase (see IabHelper).
 */
package com.jaltavik.nuntio.util;

/**
 * Only stores the SKU and developer payload it is given.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
}
