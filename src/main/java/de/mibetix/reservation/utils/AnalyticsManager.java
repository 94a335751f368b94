package de.mibetix.reservation.utils;

import timber.log.Timber;

/** Keeps the screen that is shown and logs it; no analytics service is reached from here. */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private String screenName;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only the latest name is kept; each call also logs it at info level.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
        Timber.i("screen %s", screenName);
    }
}
