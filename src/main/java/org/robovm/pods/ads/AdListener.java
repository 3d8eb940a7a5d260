package org.robovm.pods.ads;

/**
 * Ad events of a network, with the placement they belong to (null where the network has none).
 */
public interface AdListener {
    void onLoad(AdNetwork network, String placement);

    void onLoadError(AdNetwork network, String placement);

    void onShow(AdNetwork network, String placement);

    void onShowError(AdNetwork network, String placement);

    void onClick(AdNetwork network, String placement);

    void onHide(AdNetwork network, String placement);
}
