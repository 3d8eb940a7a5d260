// Stand-in for Fyber's SDK, which is not served (see VirtualCurrencyRequester).
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
    private final String errorMessage;

    public VirtualCurrencyErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
