/*
 * Stand-in for the in-app billing helper's purchase: the product id bought.
 */
package com.lorbevel.crystalclean.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
