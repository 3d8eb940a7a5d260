// Stand-in for Fyber's virtual currency requester; Fyber's SDK is not served. It keeps the
// network's side of the account: the latest transaction and the coins earned since the last
// request. A request is answered at once with both, and the coins are then paid out. With no
// network here, coins are earned only through a caller's own earn.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {
    private static String latestTransactionId = "NONE";
    private static double unpaidCoins;
    private static int requestCount;

    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    /** The user earns {@code coins} in the transaction {@code transactionId}. */
    public static synchronized void earn(String transactionId, double coins) {
        latestTransactionId = transactionId;
        unpaidCoins += coins;
    }

    /** How many requests the network has had. */
    public static int getRequestCount() {
        return requestCount;
    }

    public void request(Context context) {
        requestCount++;
        if (context == null) {
            callback.onError(new VirtualCurrencyErrorResponse("No context to request the currency with"));
            return;
        }
        VirtualCurrencyResponse response;
        synchronized (VirtualCurrencyRequester.class) {
            response = new VirtualCurrencyResponse(latestTransactionId, unpaidCoins);
            unpaidCoins = 0;
        }
        callback.onSuccess(response);
    }
}
