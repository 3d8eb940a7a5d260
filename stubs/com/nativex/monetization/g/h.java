// Stand-in for the NativeX monetization SDK (see b_2): told of a placement's ad events.
package com.nativex.monetization.g;

public interface h {
    void a(AdEvent eventType, String placement, String extendedErrorInfo);
}
