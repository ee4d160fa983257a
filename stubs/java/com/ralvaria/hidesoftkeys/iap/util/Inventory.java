/*
 * Stand-in for the in-app billing inventory (part of the billing stand-in, see IabHelper): the SKUs
 * the account owned when it was queried.
 */
package com.ralvaria.hidesoftkeys.iap.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = new HashSet<String>(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
