/*
 * Records the create, start and resume lifecycle moments with the Firebase Performance start trace
 * under this activity's fully qualified name, then hands each callback on to the superclass.
 */
package com.applovin.adview;

import android.os.Bundle;

import com.applovin.impl.adview.cl;
import com.google.firebase.perf.metrics.AppStartTrace;

public final class AppLovinInterstitialActivity extends cl {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The timestamp is taken before calling super, so the recorded time comes before the
        // superclass's own setup work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.applovin.adview.AppLovinInterstitialActivity");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.applovin.adview.AppLovinInterstitialActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.applovin.adview.AppLovinInterstitialActivity");

        super.onStart();
    }
}
