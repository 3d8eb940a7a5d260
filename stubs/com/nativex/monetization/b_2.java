// Stand-in for the NativeX monetization SDK, which is not served, under the names that the
// project's code calls. It keeps the listeners that it is handed, per placement, and calls them
// as the network would. With no network here, the network's part - an ad fetched, expired or
// converted, rewards redeemed - comes only through a caller's own event and redeem.
package com.nativex.monetization;

import android.app.Activity;

import com.nativex.monetization.a.a.a;
import com.nativex.monetization.g.AdEvent;
import com.nativex.monetization.g.h;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class b_2 {
    private static final Map<String, h> listeners = new HashMap<>();
    private static final Set<String> ready = new HashSet<>();
    private static RewardListener rewardListener;

    /** Sets the listener of redeemed rewards. */
    public static void a(RewardListener listener) {
        rewardListener = listener;
    }

    /** Fetches an ad for the placement; the network answers through the listener. */
    public static void b(Activity activity, String placement, h listener) {
        listeners.put(placement, listener);
    }

    /** Shows the placement's ad if one was fetched. */
    public static void a(Activity activity, String placement, h listener) {
        listeners.put(placement, listener);
        event(placement, ready.contains(placement) ? AdEvent.DISPLAYED : AdEvent.NO_AD);
    }

    /** Whether an ad was fetched for the placement and not shown yet. */
    public static boolean a(String placement) {
        return ready.contains(placement);
    }

    /** The network reports {@code type} for the placement. */
    public static void event(String placement, AdEvent type) {
        if (type == AdEvent.FETCHED) {
            ready.add(placement);
        } else if (type == AdEvent.DISPLAYED || type == AdEvent.EXPIRED) {
            ready.remove(placement);
        }
        h listener = listeners.get(placement);
        if (listener != null) {
            listener.a(type, placement, null);
        }
    }

    /** The network redeems rewards of these amounts. */
    public static void redeem(double... amounts) {
        if (rewardListener != null) {
            rewardListener.a(new a(amounts));
        }
    }
}
