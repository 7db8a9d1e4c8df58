/*
 * Pairs a list of products with an int named boomCoins; both are read-only.
 */
package com.dalvotix.bean;

import java.util.List;

public class ProductList {
    private List<Product> products;
    private int boomCoins;

    public List<Product> getProducts() {
        return products;
    }

    public int getBoomCoins() {
        return boomCoins;
    }
}
