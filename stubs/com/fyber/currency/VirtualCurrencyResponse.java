// Stand-in for Fyber's SDK, which is not served (see VirtualCurrencyRequester).
package com.fyber.currency;

public class VirtualCurrencyResponse {
    private final String latestTransactionId;
    private final double deltaOfCoins;

    public VirtualCurrencyResponse(String latestTransactionId, double deltaOfCoins) {
        this.latestTransactionId = latestTransactionId;
        this.deltaOfCoins = deltaOfCoins;
    }

    public String getLatestTransactionId() {
        return latestTransactionId;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }
}
