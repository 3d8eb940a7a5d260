// Stand-in for Fyber's HyprMX mediation, which is not served: holds the one video adapter.
package com.fyber.mediation.hyprmx.helper;

public final class HyprMXVideoAdapterModel {
    private static final HyprMXVideoAdapterModel instance = new HyprMXVideoAdapterModel();

    private final HyprMXVideoMediationAdapter adapter = new HyprMXVideoMediationAdapter();

    public static HyprMXVideoAdapterModel getInstance() {
        return instance;
    }

    public HyprMXVideoMediationAdapter getHyprMXVideoMediationAdapter() {
        return adapter;
    }
}
