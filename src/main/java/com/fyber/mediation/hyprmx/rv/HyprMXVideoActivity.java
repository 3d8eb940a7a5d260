/*
 * Hosts a HyprMX rewarded-video presentation that it takes from the adapter held by the shared
 * HyprMXVideoAdapterModel singleton. Each resume shows that presentation in this activity. Results
 * from activities the presentation launches come back through onActivityResult, which passes them
 * to HyprMXHelper with the same adapter. Result codes 1 and 2 close the activity. Like other
 * launcher activities here, it stamps create, start and resume times into the Firebase start trace
 * before calling super.
 */
package com.fyber.mediation.hyprmx.rv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.mediation.hyprmx.helper.HyprMXVideoAdapterModel;
import com.fyber.utils.FyberLogger;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;

public class HyprMXVideoActivity extends Activity {
    private static final String TAG = HyprMXVideoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fyber.mediation.hyprmx.rv.HyprMXVideoActivity");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fyber.mediation.hyprmx.rv.HyprMXVideoActivity");

        super.onResume();
        // Because this runs in onResume rather than onCreate, the presentation is shown again
        // every time the activity returns to the foreground, not just on first launch.
        runPresentation();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fyber.mediation.hyprmx.rv.HyprMXVideoActivity");

        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FyberLogger.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter receives the result before any finish() below, so it sees the outcome even
        // when the activity then closes.
        HyprMXHelper.processActivityResult(this, requestCode, resultCode, data, HyprMXVideoAdapterModel.getInstance()
                .getHyprMXVideoMediationAdapter());
        // result codes 1 and 2 close the offer
        switch (resultCode) {
            case 1:
            case 2:
                finish();
                break;
        }
    }

    private void runPresentation() {
        final HyprMXPresentation presentation = HyprMXVideoAdapterModel.getInstance()
                .getHyprMXVideoMediationAdapter().getPresentation();
        // With no presentation available, nothing is shown and the activity stays open until
        // something else finishes it.
        if (presentation != null) {
            presentation.show(this);
        }
    }
}
