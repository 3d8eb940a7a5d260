/*
 * Receives the outcome of an incentivized ad, with its reward, completion flag and amount.
 */
package org.robovm.pods.ads;

public interface IncentivizedAdResultListener {
    void onFinished(AdNetwork network, String reward, boolean completed, int amount);
}
