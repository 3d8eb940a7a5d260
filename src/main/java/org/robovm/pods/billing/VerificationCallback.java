/*
 * Receives a transaction, whether it was verified, and a BillingError.
 */
package org.robovm.pods.billing;

public interface VerificationCallback {
    void onResult(Transaction transaction, boolean verified, BillingError error);
}
