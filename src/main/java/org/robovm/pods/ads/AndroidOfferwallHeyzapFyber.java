/*
 * Shows the Fyber offerwall for the Heyzap network and reports rewards once the user returns. load
 * asks the requester for an offer, and onAdAvailable keeps the returned intent, which show
 * launches with REQUEST_CODE. The lifecycle listener matches that code on return, reports onHide
 * and calls requestRewards. The currency callback compares the latest transaction ID with the one
 * kept in the activity's preferences and reports only new positive deltas. Other results retry
 * while requestCounter stays below 3.
 */
package org.robovm.pods.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;

/**
 * Helper class to display Fyber offerwall and report user returning to the app
 */
final class AndroidOfferwallHeyzapFyber {

    /**
     * Intent from the latest onAdAvailable; null until then, and isReady depends only on it.
     */
    private static Intent offerwall;
    /**
     * Passed to startActivityForResult in show and matched in onActivityResult, so results of
     * other activities are ignored.
     */
    private static final int REQUEST_CODE = 914273472;
    private static final String TRANSACTION_ID_KEY = "fyber_transaction_id_key";
    
    /**
     * Created during class initialization; onAdNotAvailable does nothing, so listeners get no
     * event in that case.
     */
    private static OfferWallRequester requester = OfferWallRequester.create(new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            offerwall = intent;
            if (listener() != null) {
                listener().onLoad(AdNetwork.Heyzap, null);
            }
        }
        
        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
        }
        
        @Override
        public void onRequestError(RequestError requestError) {
            if (listener() != null) {
                listener().onLoadError(AdNetwork.Heyzap, null);
            }
            if (requestError != null) {
                System.err.println(requestError);
            }
        }
    });
    /**
     * Shared by every reward request. Starting from 0, three failed responses raise it to 1, 2 and
     * 3, so at most two retries follow.
     */
    private static int requestCounter = 0;

    private static VirtualCurrencyCallback currencyCallback = new VirtualCurrencyCallback() {
        @Override
        public void onSuccess(VirtualCurrencyResponse response) {
            String storedTransactionId = getLastTransactionId();
            // On first use the stored ID is null, so any response ID counts as new; a repeated ID
            // means nothing was earned since the last report.
            if (response != null && !response.getLatestTransactionId().equals(storedTransactionId)) {
                // Stored before reporting, so a later request returning the same transaction is
                // not reported twice.
                storeLastTransactionId(response.getLatestTransactionId());
                double delta = response.getDeltaOfCoins();
                if (delta > 0) {
                    if (rewardListener() != null) {
                        rewardListener().onRewardReceived(AdNetwork.Heyzap, null, response.getDeltaOfCoins());
                    }
                }
                else {
                    // A new transaction whose delta is zero or negative is retried like a failure.
                    requestCounter++;
                    if (requestCounter < 3) {
                        requestRewards(null);
                    }  
                }
            }
            else {                
                requestCounter++;
                if (requestCounter < 3) {
                    requestRewards(null);
                }                
            }
            
        }
        
        @Override
        public void onRequestError(RequestError requestError) {
            requestCounter++;
            if (requestCounter < 3) {
                requestRewards(null);
            }            
            if (requestError != null) {
                System.err.println(requestError);
            }
        }
        
        @Override
        public void onError(VirtualCurrencyErrorResponse vcsError) {
            requestCounter++;
            if (requestCounter < 3) {
                requestRewards(null);
            }            
            if (vcsError != null) {
                System.err.println(vcsError.getErrorMessage());
            }
        }
    };

    static {
        // Registered during class initialization, so the return from the offerwall is caught for
        // any show that follows.
        AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                if (requestCode == REQUEST_CODE) {
                    if (listener() != null) {
                        listener().onHide(AdNetwork.Heyzap, null);
                    }
                    // Check for rewards earned in the offerwall
                    requestRewards(null);
                }        
            }
        });
    }
    
    /**
     * The placement is ignored; each call builds a new requester around the shared callback and
     * uses the current activity.
     */
    public static void requestRewards(String placement) {
        VirtualCurrencyRequester.create(currencyCallback).request(activity());
    }

    public static void load(String placement) {
        requester.request(activity());
    }

    public static boolean isReady(String placement) {
        return offerwall != null;
    }

    public static void show(String placement) {
        if (isReady(placement)) {
            // The result arrives through the lifecycle listener above; onShow is reported
            // immediately after launching.
            activity().startActivityForResult(offerwall, REQUEST_CODE);
            if (listener() != null) {
                listener().onShow(AdNetwork.Heyzap, placement);
            }
        }
    }

    private static void storeLastTransactionId(String transactionId) {
        // getPreferences is tied to the activity returned for Offerwall, so the stored ID lives in
        // that activity's private preferences.
        SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TRANSACTION_ID_KEY, transactionId);
        // commit writes synchronously before the reward is reported.
        editor.commit();
    }

    private static String getLastTransactionId() {
        SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
        return prefs.getString(TRANSACTION_ID_KEY, null);
    }

    private static AdListener listener() {
        return Offerwall.getListener();
    }

    private static OfferwallRewardListener rewardListener() {
        return Offerwall.getRewardListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(Offerwall.class);
    }
}
