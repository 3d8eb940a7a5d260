/*
 * Receives the amount that a network's offerwall reported for a placement.
 */
package org.robovm.pods.ads;

public interface OfferwallRewardListener {
    void onRewardReceived(AdNetwork network, String placement, double amount);
}
