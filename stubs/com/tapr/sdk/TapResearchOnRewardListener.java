// Stand-in for the TapResearch survey SDK (see TapResearch).
package com.tapr.sdk;

public interface TapResearchOnRewardListener {
    void onDidReceiveReward(int amount, String reward);
}
