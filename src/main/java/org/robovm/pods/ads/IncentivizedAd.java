/*
 * Routes load, readiness and show requests for incentivized ads to the handler class of the chosen
 * network, and keeps the ad listener and result listener in static fields. Only TapResearch and
 * Pollfish are handled; the other enum values make each method throw IllegalArgumentException.
 */
package org.robovm.pods.ads;

/**
 * Incentivized ads of every network. The network's class reads the listeners from here.
 */
public final class IncentivizedAd {
    /**
     * Static, so one listener serves every network, and setting a new one replaces the previous
     * one for all of them.
     */
    private static AdListener listener;
    private static IncentivizedAdResultListener incentivizedResultListener;

    public static AdListener getListener() {
        return listener;
    }

    public static void setListener(AdListener listener) {
        IncentivizedAd.listener = listener;
    }

    public static IncentivizedAdResultListener getIncentivizedResultListener() {
        return incentivizedResultListener;
    }

    public static void setIncentivizedResultListener(IncentivizedAdResultListener listener) {
        incentivizedResultListener = listener;
    }

    public static void load(AdNetwork network, String placement) {
        switch (network) {
            case TapResearch:
                AndroidIncentivizedAdTapResearch.load(placement);
                break;
            case Pollfish:
                AndroidIncentivizedAdPollfish.load(placement);
                break;
            // Reached by the offerwall networks; a null network never gets here, since switching
            // on a null enum throws NullPointerException.
            default:
                throw new IllegalArgumentException(network + " has no incentivized ads");
        }
    }

    public static boolean isReady(AdNetwork network, String placement) {
        switch (network) {
            case TapResearch:
                return AndroidIncentivizedAdTapResearch.isReady(placement);
            case Pollfish:
                return AndroidIncentivizedAdPollfish.isReady(placement);
            default:
                throw new IllegalArgumentException(network + " has no incentivized ads");
        }
    }

    public static void show(AdNetwork network, String placement) {
        switch (network) {
            case TapResearch:
                AndroidIncentivizedAdTapResearch.show(placement);
                break;
            case Pollfish:
                AndroidIncentivizedAdPollfish.show(placement);
                break;
            default:
                throw new IllegalArgumentException(network + " has no incentivized ads");
        }
    }
}
