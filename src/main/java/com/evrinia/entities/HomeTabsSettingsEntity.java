/*
 * Plain holder of one home tab's settings, with a getter and setter per field and no validation or
 * logic. Strings stay null, ints 0 and the flag false until set.
 */
package com.evrinia.entities;

// One home tab from the app configuration
public class HomeTabsSettingsEntity {

    private String title;
    /**
     * type and articleType are plain ints. No range is checked, and each reads 0 until its setter
     * runs.
     */
    private int type;
    private int articleType;
    private String icon;
    private String url;
    private String feedType;
    private String flagText;
    /**
     * Defaults to false when setUseDOILink is never called.
     */
    private boolean useDOILink;
    /**
     * Held as a String rather than a boolean, and returned exactly as set.
     */
    private String sortByXML;
    /**
     * Upper-case field name; setCSS's parameter shares it, so the assignment needs this.CSS.
     */
    private String CSS;
    private String feedTitle;
    private String journalName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getFlagText() {
        return flagText;
    }

    public void setFlagText(String flagText) {
        this.flagText = flagText;
    }

    public boolean isUseDOILink() {
        return useDOILink;
    }

    public void setUseDOILink(boolean useDOILink) {
        this.useDOILink = useDOILink;
    }

    public String getSortByXML() {
        return sortByXML;
    }

    public void setSortByXML(String sortByXML) {
        this.sortByXML = sortByXML;
    }

    public String getCSS() {
        return CSS;
    }

    public void setCSS(String CSS) {
        this.CSS = CSS;
    }

    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public String getJournalName() {
        return journalName;
    }

    public void setJournalName(String journalName) {
        this.journalName = journalName;
    }
}
