// Stand-in for the NativeX monetization SDK (see b_2): told of redeemed rewards.
package com.nativex.monetization;

import com.nativex.monetization.a.a.a;

public interface RewardListener {
    void a(a redemption);
}
