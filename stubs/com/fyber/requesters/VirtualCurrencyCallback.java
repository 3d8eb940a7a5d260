// Stand-in for Fyber's SDK, which is not served (see VirtualCurrencyRequester).
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {
    void onSuccess(VirtualCurrencyResponse response);

    void onRequestError(RequestError requestError);

    void onError(VirtualCurrencyErrorResponse error);
}
