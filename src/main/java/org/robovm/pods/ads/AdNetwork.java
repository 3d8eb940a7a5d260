/*
 * The ad networks that the incentivized-ad and offerwall classes dispatch on.
 */
package org.robovm.pods.ads;

public enum AdNetwork {
    TapResearch, Pollfish, Heyzap, NativeX
}
