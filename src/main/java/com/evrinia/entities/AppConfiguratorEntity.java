/*
 * Carries a single updated-date value as an unparsed string, which is null until it is set.
 */
package com.evrinia.entities;

public class AppConfiguratorEntity {
    private String updatedDate;

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
