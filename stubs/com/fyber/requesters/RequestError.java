// Stand-in for Fyber's SDK, which is not served (see OfferWallRequester).
package com.fyber.requesters;

public class RequestError {
    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
