/*
 * Immutable record of a purchase: its identifier, the product bought, the date, and the receipt,
 * signature and token the store returned, which VerificationCallback reports on. The Date is kept
 * as the same object it was given, so a caller that later changes that object also changes this
 * transaction's date.
 */
package org.robovm.pods.billing;

import java.util.Date;

/**
 * A purchase of a product, as the store reports it.
 */
public class Transaction {
    private final String identifier;
    private final Product product;
    private final Date date;
    private final String receipt;
    private final String signature;
    private final String token;

    public Transaction(String identifier, Product product, Date date, String receipt, String signature, String token) {
        this.identifier = identifier;
        this.product = product;
        this.date = date;
        this.receipt = receipt;
        this.signature = signature;
        this.token = token;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Product getProduct() {
        return product;
    }

    public Date getDate() {
        return date;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }
}
