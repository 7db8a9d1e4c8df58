package com.dalvotix.view.gift;

/**
 * A sent gift as a work's counters take it: how many, at how many coins each.
 */
public interface GiftItem {
    int getCount();

    int getPrice();
}
