/*
 * Holds a currentGold int and a list of ProductValid entries. Each entry gives a product id, an
 * int status code and the gold gained.
 */
package com.dalvotix.bean;

import java.util.List;

public class PayResult {
    private int currentGold;
    private List<ProductValid> products;

    public int getCurrentGold() {
        return currentGold;
    }

    public void setCurrentGold(int currentGold) {
        this.currentGold = currentGold;
    }

    public List<ProductValid> getProducts() {
        return products;
    }

    public void setProducts(List<ProductValid> products) {
        this.products = products;
    }

    /**
     * Status is a separate enum with three constants. ProductValid.status is a plain int, and
     * nothing here converts between the two.
     */
    public enum Status {
        success, fail, error
    };

    /**
     * An inner, non-static class, so creating one with new needs an enclosing PayResult instance,
     * written as payResult.new ProductValid().
     */
    public class ProductValid {
        private String productId;
        private int status;
        private int gotGold;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getGotGold() {
            return gotGold;
        }

        public void setGotGold(int gotGold) {
            this.gotGold = gotGold;
        }
    }

}
