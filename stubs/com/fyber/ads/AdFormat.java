// Stand-in for Fyber's SDK, which is not served (see OfferWallRequester).
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
