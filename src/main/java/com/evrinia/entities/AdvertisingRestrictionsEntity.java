/*
 * Holds three separate on/off flags for whether advertising is restricted on articles, on feeds
 * and on events. Each flag starts false, so nothing is restricted until a setter turns it on. The
 * getters return the flags exactly as they were set.
 */
package com.evrinia.entities;

public class AdvertisingRestrictionsEntity {
    private boolean articlesRestricted = false;
    private boolean feedsRestricted = false;
    private boolean eventsRestricted = false;

    public boolean areArticlesRestricted() {
        return articlesRestricted;
    }

    public void setArticlesRestricted(boolean articlesRestricted) {
        this.articlesRestricted = articlesRestricted;
    }

    public boolean areFeedsRestricted() {
        return feedsRestricted;
    }

    public void setFeedsRestricted(boolean feedsRestricted) {
        this.feedsRestricted = feedsRestricted;
    }

    public boolean areEventsRestricted() {
        return eventsRestricted;
    }

    public void setEventsRestricted(boolean eventsRestricted) {
        this.eventsRestricted = eventsRestricted;
    }
}
