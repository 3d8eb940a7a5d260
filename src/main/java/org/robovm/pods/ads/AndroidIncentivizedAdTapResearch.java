/*
 * Bridges the TapResearch survey SDK to the shared incentivized-ad callbacks. A static initializer
 * registers a survey listener and a reward listener on the SDK singleton when the class is first
 * used. Each SDK event is forwarded to whatever listener IncentivizedAd holds at that moment. load
 * does nothing, while isReady and show delegate straight to the SDK.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.tapr.sdk.TapResearch;
import com.tapr.sdk.TapResearchSurveyListener;

import org.robovm.pods.android.AndroidConfig;

final class AndroidIncentivizedAdTapResearch {
    
    static {
        // Listeners are looked up again on every event, so one set or replaced after this
        // registration still receives events, and a null listener simply drops the event.
        TapResearch.getInstance().setSurveyListener(new TapResearchSurveyListener() {
            @Override
            public void onSurveyAvailable() {
                if (listener() != null) {
                    // Survey events carry no placement, so null is reported for every callback
                    // from this network.
                    listener().onLoad(AdNetwork.TapResearch, null);
                }
            }

            @Override
            public void onSurveyNotAvailable() {
                if (listener() != null) {
                    listener().onLoadError(AdNetwork.TapResearch, null);
                }
            }

            @Override
            public void onSurveyModalOpened() {
                if (listener() != null) {
                    listener().onShow(AdNetwork.TapResearch, null);
                }
            }

            @Override
            public void onSurveyModalClosed() {
                if (listener() != null) {
                    listener().onHide(AdNetwork.TapResearch, null);
                }
            }
        });
        // The success flag is true only when virtualCurrencyAmount is above zero, so an amount of
        // 0 is reported as unsuccessful with amount 0.
        TapResearch.getInstance().setOnRewardListener((virtualCurrencyAmount, reward) -> {
            if (incentiveListener() != null) {
                incentiveListener().onFinished(AdNetwork.TapResearch, reward, virtualCurrencyAmount > 0, virtualCurrencyAmount);
            }
        });
    }
    
    /**
     * Calls are harmless and may be repeated, since only the listener registered above drives load
     * events.
     */
    public static void load(String placement) {
        // Availability is reported through the survey listener
    }

    public static boolean isReady(String placement) {
        return TapResearch.getInstance().isSurveyAvailable();
    }

    public static void show(String placement) {
        TapResearch.getInstance().showSurvey();
    }

    private static AdListener listener() {
        return IncentivizedAd.getListener();
    }

    private static IncentivizedAdResultListener incentiveListener() {
        return IncentivizedAd.getIncentivizedResultListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(IncentivizedAd.class);
    }
}
