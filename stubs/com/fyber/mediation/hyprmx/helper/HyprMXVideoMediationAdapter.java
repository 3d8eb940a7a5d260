// Stand-in for Fyber's HyprMX mediation, which is not served: the video adapter keeps the
// presentation of the offer it holds, if any, and the activity results handed to it.
package com.fyber.mediation.hyprmx.helper;

import com.hyprmx.android.sdk.HyprMXPresentation;

import java.util.ArrayList;
import java.util.List;

public class HyprMXVideoMediationAdapter {
    private HyprMXPresentation presentation;
    private final List<int[]> results = new ArrayList<>();

    public HyprMXPresentation getPresentation() {
        return presentation;
    }

    public void setPresentation(HyprMXPresentation presentation) {
        this.presentation = presentation;
    }

    public void onActivityResult(int requestCode, int resultCode) {
        results.add(new int[]{requestCode, resultCode});
    }

    /** Each result handed on, as {requestCode, resultCode}. */
    public List<int[]> getResults() {
        return results;
    }
}
