/*
 * Holds the server's verification reply; ShopService compares these fields with the local
 * transaction.
 */
package com.jalbevio.wordsnack.billing;

public class PurchaseVerificationResponse
{
    public String bundleId;
    public String transactionId;
    public long   purchaseDate;
    public String productId;
}
