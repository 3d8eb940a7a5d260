// Stand-in for the NativeX monetization SDK (see b_2): the ad events the network reports.
package com.nativex.monetization.g;

public enum AdEvent {
    FETCHED, NO_AD, ERROR, EXPIRED, DISPLAYED, ALREADY_SHOWN, USER_NAVIGATES_OUT_OF_APP, AD_CONVERTED, DISMISSED
}
