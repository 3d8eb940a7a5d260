// Stand-in for the NativeX monetization SDK (see com.nativex.monetization.b_2): one reward.
package com.nativex.monetization.a.a;

public class b_2 {
    private final double amount;

    b_2(double amount) {
        this.amount = amount;
    }

    /** The reward's amount. */
    public double a() {
        return amount;
    }
}
