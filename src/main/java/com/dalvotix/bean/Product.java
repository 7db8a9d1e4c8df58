/*
 * A read-only product: an id, a title, a price string and a numeric amount, a currency code, and
 * two int fields.
 */
package com.dalvotix.bean;

public class Product {
    private String productId;
    private String title;
    /**
     * The price is kept twice: as a string here and as a number in priceAmountMicros; nothing here
     * keeps the two in step.
     */
    private String price;
    /**
     * Boxed Long, so a missing value is null, while the int fields below read 0.
     */
    private Long priceAmountMicros;
    private String priceCurrencyCode;
    private int worth;
    /**
     * An int code whose values are not interpreted here.
     */
    private int status;

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public int getWorth() {
        return worth;
    }

    public int getStatus() {
        return status;
    }
}
