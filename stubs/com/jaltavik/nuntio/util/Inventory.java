/*
 * Stand-in for the billing inventory (see IabHelper): the purchases owned, by SKU.
 */
package com.jaltavik.nuntio.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
