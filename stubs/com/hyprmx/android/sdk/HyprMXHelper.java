// Stand-in for HyprMX's SDK, which is not served: hands an activity result on to the adapter.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.fyber.mediation.hyprmx.helper.HyprMXVideoMediationAdapter;

public final class HyprMXHelper {
    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, HyprMXVideoMediationAdapter adapter) {
        adapter.onActivityResult(requestCode, resultCode);
    }
}
