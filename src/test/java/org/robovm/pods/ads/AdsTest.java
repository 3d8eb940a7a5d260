/*
 * Drives IncentivizedAd and Offerwall under Robolectric, with a real activity handed to
 * AndroidConfig. Every listener writes into one list as "network callback detail", and each test
 * compares that list whole with the expected sequence. The SDK stubs, such as OfferWallRequester,
 * VirtualCurrencyRequester and TapResearch, are driven by hand to play the network's side. The
 * tests cover TapResearch surveys, Pollfish staying silent, the Fyber offerwall under
 * AdNetwork.Heyzap with its reward requests, and how NativeX events map to listener calls.
 */
package org.robovm.pods.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.nativex.monetization.b_2;
import com.nativex.monetization.g.AdEvent;
import com.tapr.sdk.TapResearch;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robovm.pods.android.AndroidConfig;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Holds every callback in arrival order, so the tests check both the order and the count.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidConfig.setActivity(activity);
        // Every AdListener call, whatever its method, lands in this handler. The handler reads
        // args[0] and args[1], so it fits only listener methods that take at least two arguments.
        AdListener listener = (AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(), new Class<?>[]{AdListener.class},
                (proxy, method, args) -> events.add(args[0] + " " + method.getName() + " " + args[1]));
        IncentivizedAd.setListener(listener);
        // Finish results and offerwall rewards arrive through their own listeners but go into the
        // same list, so their order relative to the AdListener calls is checked too.
        IncentivizedAd.setIncentivizedResultListener((network, reward, completed, amount) ->
                events.add(network + " onFinished " + reward + " " + completed + " " + amount));
        Offerwall.setListener(listener);
        Offerwall.setRewardListener((network, placement, amount) -> events.add(network + " onRewardReceived " + placement + " " + amount));
    }

    @Test
    public void tapResearchReportsSurveyAndReward() {
        IncentivizedAd.load(AdNetwork.TapResearch, null);
        // Loading alone does not make TapResearch ready; it becomes ready only once the stub
        // reports a survey available.
        assertFalse(IncentivizedAd.isReady(AdNetwork.TapResearch, null));
        TapResearch.getInstance().setSurveyAvailable(true);
        assertTrue(IncentivizedAd.isReady(AdNetwork.TapResearch, null));
        IncentivizedAd.show(AdNetwork.TapResearch, null);
        TapResearch.getInstance().completeSurvey(5, "coins");
        // The finish carrying the reward is expected before the hide.
        assertEquals(Arrays.asList("TapResearch onLoad null", "TapResearch onShow null",
                "TapResearch onFinished coins true 5", "TapResearch onHide null"), events);
    }

    @Test
    public void pollfishIsNeverReadyAndReportsNothing() {
        IncentivizedAd.load(AdNetwork.Pollfish, "main");
        IncentivizedAd.show(AdNetwork.Pollfish, "main");
        // isReady is still false after both load and show, and the empty list shows that neither
        // call reported anything.
        assertFalse(IncentivizedAd.isReady(AdNetwork.Pollfish, "main"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void fyberOfferwallReportsShowHideAndNewRewardsAndRetriesAtMostTwice() {
        // The stubbed requester answers each request at once with this intent, so the offerwall is
        // ready right after load.
        OfferWallRequester.setOffer(new Intent("offerwall"));
        Offerwall.load(AdNetwork.Heyzap, null);
        assertTrue(Offerwall.isReady(AdNetwork.Heyzap, null));
        Offerwall.show(AdNetwork.Heyzap, "main");
        // Robolectric records the started activity instead of running it, and its request code is
        // fed back below as if the offerwall had closed.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("offerwall", started.intent.getAction());

        VirtualCurrencyRequester.earn("tx-1", 50);
        // This leads to a currency request: the stub pays out the 50 coins for tx-1 and keeps tx-1
        // as its latest transaction with 0 coins unpaid. The hide carries null even though show
        // got "main".
        AndroidConfig.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Heyzap onLoad null", "Heyzap onShow main", "Heyzap onHide null",
                "Heyzap onRewardReceived null 50.0"), events);
        assertEquals("tx-1", activity.getPreferences(Context.MODE_PRIVATE).getString("fyber_transaction_id_key", null));

        // A transaction already handled asks again until the shared counter reaches 3.
        int requests = VirtualCurrencyRequester.getRequestCount();
        Offerwall.requestRewards(AdNetwork.Heyzap, null);
        assertEquals(requests + 3, VirtualCurrencyRequester.getRequestCount());
        // From then on a new transaction without coins is stored, not reported, and not retried.
        VirtualCurrencyRequester.earn("tx-2", 0);
        Offerwall.requestRewards(AdNetwork.Heyzap, null);
        assertEquals(requests + 4, VirtualCurrencyRequester.getRequestCount());
        assertEquals("tx-2", activity.getPreferences(Context.MODE_PRIVATE).getString("fyber_transaction_id_key", null));
        // The list still holds the four events from before, so the zero-coin tx-2 added none.
        assertEquals(4, events.size());
    }

    @Test
    public void nativeXMapsEveryEventAndSumsRedeemedRewards() {
        Offerwall.load(AdNetwork.NativeX, "main");
        b_2.event("main", AdEvent.FETCHED);
        // isReady is asked with a null placement after an event for "main". Show below also gets
        // null, yet the expected events name "main".
        assertTrue(Offerwall.isReady(AdNetwork.NativeX, null));
        Offerwall.show(AdNetwork.NativeX, null);
        for (AdEvent event : new AdEvent[]{AdEvent.NO_AD, AdEvent.ERROR, AdEvent.EXPIRED, AdEvent.ALREADY_SHOWN,
                AdEvent.USER_NAVIGATES_OUT_OF_APP, AdEvent.AD_CONVERTED, AdEvent.DISMISSED}) {
            b_2.event("main", event);
        }
        // The expected reward is 5.5, the sum of the two values passed here, 2 and 3.5.
        b_2.redeem(2, 3.5);
        assertEquals(Arrays.asList("NativeX onLoad main", "NativeX onShow main", "NativeX onLoadError main",
                "NativeX onLoadError main", "NativeX onLoadError main", "NativeX onShowError main", "NativeX onClick main",
                "NativeX onHide main", "NativeX onRewardReceived main 5.5"), events);
    }
}
