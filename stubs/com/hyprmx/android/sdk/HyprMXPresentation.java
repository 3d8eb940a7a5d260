// Stand-in for HyprMX's SDK, which is not served: an offer's presentation. Showing it starts
// nothing here; it counts the times it was shown.
package com.hyprmx.android.sdk;

import android.app.Activity;

public class HyprMXPresentation {
    private int timesShown;

    public void show(Activity activity) {
        timesShown++;
    }

    public int getTimesShown() {
        return timesShown;
    }
}
