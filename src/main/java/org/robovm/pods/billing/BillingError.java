/*
 * A checked billing failure that carries its kind; built without a message, it uses the kind's
 * enum name, such as NETWORK, as the message.
 */
package org.robovm.pods.billing;

public class BillingError extends Exception {
    public enum ErrorType {
        NETWORK, TRANSACTION_VERIFICATION_FAILED
    }

    private final ErrorType type;

    public BillingError(ErrorType type) {
        this(type, type.name());
    }

    public BillingError(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
