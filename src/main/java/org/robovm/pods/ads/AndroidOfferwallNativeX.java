/*
 * Routes NativeX offerwall events to the shared Offerwall callbacks. adEventListener maps each
 * event type to a listener method and always reports the static tag as the placement. A static
 * initializer passes b_2.a a callback that sums reward.a() over redemption.b() and reports the
 * total. load stores a non-null placement as the default tag, and show and isReady fall back to
 * that tag when given null.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.nativex.monetization.b_2;
import com.nativex.monetization.g.h;

import org.robovm.pods.Log;
import org.robovm.pods.android.AndroidConfig;

/**
 * Helper class to display NativeX offerwall and report user returning to the app
 */
final class AndroidOfferwallNativeX {
    
    /**
     * Null until load receives a non-null placement. Events report this field, not the placement
     * passed to show, so showing another placement reports under the last loaded tag.
     */
    private static String tag;
    private static h adEventListener = (eventType, adInfo, extendedErrorInfo) -> {
        switch (eventType) {
        case FETCHED:
            if (listener() != null) {
                listener().onLoad(AdNetwork.NativeX, tag);
            }
            break;
        case NO_AD:
            if (listener() != null) {
                listener().onLoadError(AdNetwork.NativeX, tag);
            }
            break;
        // Errors and expiry are reported the same way as NO_AD.
        case ERROR:
        case EXPIRED:
            if (listener() != null) {
                listener().onLoadError(AdNetwork.NativeX, tag);
            }
            break;
        case DISPLAYED:
            if (listener() != null) {
                listener().onShow(AdNetwork.NativeX, tag);
            }
            break;
        case ALREADY_SHOWN:
            if (listener() != null) {
                listener().onShowError(AdNetwork.NativeX, tag);
            }
            break;
        case USER_NAVIGATES_OUT_OF_APP:
            if (listener() != null) {
                listener().onClick(AdNetwork.NativeX, tag);
            }
            break;
        case AD_CONVERTED:
            // requestRewards only checks for a reward listener; the amount itself reaches the
            // listener through the redemption callback.
            requestRewards(tag);
            break;
        case DISMISSED:
            if (listener() != null) {
                listener().onHide(AdNetwork.NativeX, tag);
            }
            break;
        // Other event types are ignored.
        default:
            break;
        }
    };
    
    static {
        // Sum up redeemed rewards and report them
        b_2.a(redemption -> {
            com.nativex.monetization.a.a.b_2[] rewards = redemption.b();
            // Rewards of 5 and 2.5 report 7.5; an empty array reports 0.
            double value = 0;
            for (com.nativex.monetization.a.a.b_2 reward : rewards) {
                value += reward.a();
            }
            if (rewardListener() != null) {
                rewardListener().onRewardReceived(AdNetwork.NativeX, tag, value);
            }
        });
    }
    
    public static void load(String placement) {
        // Set placement as default tag, eg if you always load a certain placement
        if (placement != null) {
            AndroidOfferwallNativeX.tag = placement;
        }
        // Example: load("home") makes "home" the default, so a later show(null) or isReady(null)
        // uses "home".
        String tag = placement == null ? AndroidOfferwallNativeX.tag : placement;
        b_2.b(activity(), tag, adEventListener);
    }

    public static void show(String placement) {
        String tag = placement == null ? AndroidOfferwallNativeX.tag : placement;
        b_2.a(activity(), tag, adEventListener);
    }

    public static boolean isReady(String placement) {
        String tag = placement == null ? AndroidOfferwallNativeX.tag : placement;
        return b_2.a(tag);
    }
    
    /**
     * The placement is ignored, and nothing is requested; without a reward listener, redeemed
     * rewards would go unreported.
     */
    public static void requestRewards(String placement) {
        // Need to set reward listener to handle
        if (rewardListener() == null) {
            Log.err("Need to set a reward listener to request rewards!");
        }
    }

    private static AdListener listener() {
        return Offerwall.getListener();
    }

    private static OfferwallRewardListener rewardListener() {
        return Offerwall.getRewardListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(Offerwall.class);
    }
}
