/*
 * Mutable bean for one option of an alert, holding a label, a type string, a URL, a position and a
 * link back to its alert; all values come in through setters.
 */
package com.evrinia.entities;

// One button of the universal alert; universalAlert is the alert row id
public class UniversalAlertOptionEntity {

    private String title;
    private String type;
    private String url;
    /**
     * Stays 0 until setPosition is called.
     */
    private int position;
    private int universalAlert;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getUniversalAlert() {
        return universalAlert;
    }

    public void setUniversalAlert(int universalAlert) {
        this.universalAlert = universalAlert;
    }
}
