/*
 * Exposes the static load, isReady and show entry points for this incentivized ad network, but
 * load and show do nothing and isReady always returns false. Listener and activity lookups go
 * through IncentivizedAd and AndroidConfig on every call.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import org.robovm.pods.android.AndroidConfig;

final class AndroidIncentivizedAdPollfish {
    private static boolean available;
    private static boolean loadHide;

    static {
        // Runs once, when the class is first initialized, with no placement.
        load(null);
    }
    
    public static void load(String placement) {
    }

    public static boolean isReady(String placement) {
        return false;
    }

    public static void show(String placement) {
    }

    private static AdListener listener() {
        return IncentivizedAd.getListener();
    }

    private static IncentivizedAdResultListener incentiveListener() {
        return IncentivizedAd.getIncentivizedResultListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(IncentivizedAd.class);
    }
}
