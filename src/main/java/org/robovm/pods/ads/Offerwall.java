/*
 * Routes load, readiness, show and reward requests for offerwalls to the handler class of the
 * chosen network, and keeps the ad listener and reward listener in static fields shared by all
 * networks. Only Heyzap and NativeX are handled; the other enum values make each method throw
 * IllegalArgumentException, and a null network throws NullPointerException from the switch.
 */
package org.robovm.pods.ads;

/**
 * Offerwalls of every network. The network's class reads the listeners from here.
 */
public final class Offerwall {
    private static AdListener listener;
    /**
     * Replaced, not added to, by setRewardListener; passing null clears it.
     */
    private static OfferwallRewardListener rewardListener;

    public static AdListener getListener() {
        return listener;
    }

    public static void setListener(AdListener listener) {
        Offerwall.listener = listener;
    }

    public static OfferwallRewardListener getRewardListener() {
        return rewardListener;
    }

    public static void setRewardListener(OfferwallRewardListener listener) {
        rewardListener = listener;
    }

    public static void load(AdNetwork network, String placement) {
        // The same two-way dispatch recurs in isReady, show and requestRewards, so a network added
        // to the enum needs a case in all four.
        switch (network) {
            case Heyzap:
                AndroidOfferwallHeyzapFyber.load(placement);
                break;
            case NativeX:
                AndroidOfferwallNativeX.load(placement);
                break;
            default:
                throw new IllegalArgumentException(network + " has no offerwall");
        }
    }

    public static boolean isReady(AdNetwork network, String placement) {
        switch (network) {
            case Heyzap:
                return AndroidOfferwallHeyzapFyber.isReady(placement);
            case NativeX:
                return AndroidOfferwallNativeX.isReady(placement);
            default:
                throw new IllegalArgumentException(network + " has no offerwall");
        }
    }

    public static void show(AdNetwork network, String placement) {
        switch (network) {
            case Heyzap:
                AndroidOfferwallHeyzapFyber.show(placement);
                break;
            case NativeX:
                AndroidOfferwallNativeX.show(placement);
                break;
            default:
                throw new IllegalArgumentException(network + " has no offerwall");
        }
    }

    /**
     * A fourth step that incentivized ads lack, passed to the handler with the same placement
     * string as load and show.
     */
    public static void requestRewards(AdNetwork network, String placement) {
        switch (network) {
            case Heyzap:
                AndroidOfferwallHeyzapFyber.requestRewards(placement);
                break;
            case NativeX:
                AndroidOfferwallNativeX.requestRewards(placement);
                break;
            default:
                throw new IllegalArgumentException(network + " has no offerwall");
        }
    }
}
