// Stand-in for the TapResearch survey SDK, which is not served. It keeps the listeners that it is
// handed and calls them as the survey network would; with no network here, a survey becomes
// available, and a reward arrives, only through a caller's own setSurveyAvailable and
// completeSurvey.
package com.tapr.sdk;

public final class TapResearch {
    private static final TapResearch instance = new TapResearch();

    private TapResearchSurveyListener surveyListener;
    private TapResearchOnRewardListener rewardListener;
    private boolean surveyAvailable;
    private boolean surveyOpen;

    public static TapResearch getInstance() {
        return instance;
    }

    public void setSurveyListener(TapResearchSurveyListener listener) {
        surveyListener = listener;
    }

    public void setOnRewardListener(TapResearchOnRewardListener listener) {
        rewardListener = listener;
    }

    public boolean isSurveyAvailable() {
        return surveyAvailable;
    }

    /** Opens the survey when one is available. */
    public void showSurvey() {
        if (surveyAvailable && !surveyOpen) {
            surveyOpen = true;
            if (surveyListener != null) {
                surveyListener.onSurveyModalOpened();
            }
        }
    }

    /** The network reports whether a survey is available. */
    public void setSurveyAvailable(boolean available) {
        surveyAvailable = available;
        if (surveyListener != null) {
            if (available) {
                surveyListener.onSurveyAvailable();
            } else {
                surveyListener.onSurveyNotAvailable();
            }
        }
    }

    /** The user finishes the open survey: the reward is paid and the survey closes. */
    public void completeSurvey(int amount, String reward) {
        if (surveyOpen) {
            surveyOpen = false;
            surveyAvailable = false;
            if (rewardListener != null) {
                rewardListener.onDidReceiveReward(amount, reward);
            }
            if (surveyListener != null) {
                surveyListener.onSurveyModalClosed();
            }
        }
    }
}
