// Stand-in for Fyber's offerwall requester; Fyber's SDK is not served. A request is answered at
// once, as the network would answer it: with the offer that the network has, or not available.
// With no network here, the network has an offer only once a caller's own setOffer gave one.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.ads.AdFormat;

public class OfferWallRequester {
    private static Intent offer;

    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /** The network's offer: the intent that starts the offerwall, or null for none. */
    public static void setOffer(Intent intent) {
        offer = intent;
    }

    public void request(Context context) {
        if (context == null) {
            callback.onRequestError(new RequestError("No context to request the offerwall with"));
        } else if (offer != null) {
            callback.onAdAvailable(offer);
        } else {
            callback.onAdNotAvailable(AdFormat.OFFER_WALL);
        }
    }
}
