/*
 * Start and end of one period in unix seconds, both inclusive. As set by CounterManager, the end
 * is one second before the time the period was closed.
 */
package com.evrinia.entities;

// A closed COUNTER reporting period
public class ArticleUsageSenderEntity {

    private long startDate;
    private long endDate;

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
