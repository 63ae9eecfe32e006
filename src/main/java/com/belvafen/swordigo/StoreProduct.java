package com.belvafen.swordigo;

/** A product's details as the store gives them; the price is the store's own text. */
public class StoreProduct {
    final String productId, description, price;

    public StoreProduct(String productId, String description, String price) {
        this.productId = productId;
        this.description = description;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
