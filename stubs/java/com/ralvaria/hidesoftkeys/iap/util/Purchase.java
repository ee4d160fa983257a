/*
 * Stand-in for an in-app purchase (part of the billing stand-in, see IabHelper): the SKU bought.
 */
package com.ralvaria.hidesoftkeys.iap.util;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
