package com.belvafen.swordigo;

/** A product that was bought or is owned. */
public class StorePurchase {
    final String productId;

    public StorePurchase(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
