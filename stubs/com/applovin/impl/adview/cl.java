// Stand-in for AppLovin's interstitial activity, which is not served: a plain activity that
// shows no ad.
package com.applovin.impl.adview;

import android.app.Activity;

public class cl extends Activity {
}
