/*
 * Immutable store product with an identifier, currency code and price. The price is a double, so
 * an amount such as 0.99 is held only approximately.
 */
package org.robovm.pods.billing;

/**
 * A product of the store, as the billing plug-in lists it.
 */
public class Product {
    private final String identifier;
    private final String currencyCode;
    private final double price;

    public Product(String identifier, String currencyCode, double price) {
        this.identifier = identifier;
        this.currencyCode = currencyCode;
        this.price = price;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getPrice() {
        return price;
    }
}
