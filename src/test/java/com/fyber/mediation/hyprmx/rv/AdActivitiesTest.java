/*
 * Robolectric tests of two ad activities. The first checks that the video activity records its
 * start, shows the adapter's current presentation each time it resumes and finishes on certain
 * result codes while recording every result on the shared adapter. The second checks that the
 * start-time record holds the create, start and resume stages of the interstitial activity.
 */
package com.fyber.mediation.hyprmx.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.fyber.mediation.hyprmx.helper.HyprMXVideoAdapterModel;
import com.fyber.mediation.hyprmx.helper.HyprMXVideoMediationAdapter;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.hyprmx.android.sdk.HyprMXPresentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdActivitiesTest {

    @Test
    public void hyprMXShowsThePresentationOnResumeAndFinishesOnCodesOneAndTwo() {
        HyprMXVideoMediationAdapter adapter = HyprMXVideoAdapterModel.getInstance().getHyprMXVideoMediationAdapter();
        // No presentation during setup, so the resume inside setup shows nothing, and the count of
        // 2 below covers only the two later resumes.
        adapter.setPresentation(null);
        ActivityController<HyprMXVideoActivity> controller = Robolectric.buildActivity(HyprMXVideoActivity.class).setup();
        assertNotNull(AppStartTrace.getTime(HyprMXVideoActivity.class.getName(), "onStart"));
        HyprMXPresentation presentation = new HyprMXPresentation();
        adapter.setPresentation(presentation);
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(2, presentation.getTimesShown());

        HyprMXVideoActivity activity = controller.get();
        // Code 0 leaves the activity open and code 1 finishes it; a second activity finishes on
        // code 2 under another request code, so the request code does not decide.
        activity.onActivityResult(7, 0, null);
        assertFalse(activity.isFinishing());
        activity.onActivityResult(7, 1, null);
        assertTrue(activity.isFinishing());
        HyprMXVideoActivity other = Robolectric.buildActivity(HyprMXVideoActivity.class).setup().get();
        other.onActivityResult(8, 2, null);
        assertTrue(other.isFinishing());
        // All three results land on the shared adapter, including the one that did not finish;
        // index 2 is the last, whose second element equals the result code 2 passed there.
        assertEquals(3, adapter.getResults().size());
        assertEquals(2, adapter.getResults().get(2)[1]);
    }

    @Test
    public void appLovinReportsItsStartTimes() {
        Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup();
        for (String stage : new String[]{"onCreate", "onStart", "onResume"}) {
            assertNotNull(AppStartTrace.getTime("com.applovin.adview.AppLovinInterstitialActivity", stage));
        }
    }
}
