// Stand-in for the TapResearch survey SDK (see TapResearch).
package com.tapr.sdk;

public interface TapResearchSurveyListener {
    void onSurveyAvailable();

    void onSurveyNotAvailable();

    void onSurveyModalOpened();

    void onSurveyModalClosed();
}
