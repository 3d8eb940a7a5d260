// Stand-in for the NativeX monetization SDK (see b_2): a redemption of rewards.
package com.nativex.monetization.a.a;

public class a {
    private final b_2[] rewards;

    public a(double... amounts) {
        rewards = new b_2[amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            rewards[i] = new b_2(amounts[i]);
        }
    }

    /** The rewards redeemed. */
    public b_2[] b() {
        return rewards;
    }
}
