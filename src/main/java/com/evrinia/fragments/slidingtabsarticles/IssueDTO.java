package com.evrinia.fragments.slidingtabsarticles;

import java.io.Serializable;

/**
 * Bean Class used for holding the information of the Issue
 * 
 */
public class IssueDTO implements Serializable{
    /**
     * Serializable so an issue can be put in a Bundle or Intent. Every field must serialize, so
     * whatever is stored in param must itself be Serializable at runtime or writing the object
     * throws NotSerializableException.
     */
    private int journalIdCurrent;
    private int activityMode;
    private int TabsType;
    private String issueCoverImgPath;
    private String issueDate;
    private String issueTitle;
    private int issueId;
    private String issueVolume;
    /**
     * Untyped extra payload. Callers must cast it back to the type they stored.
     */
    private Object param;
    public IssueDTO() {
    }

    /**
     * @return the param
     */
    public Object getParam() {
        return param;
    }

    /**
     * @param param the param to set
     */
    public void setParam(Object param) {
        this.param = param;
    }

    /**
     * @return the journalIdCurrent
     */
    public int getJournalIdCurrent() {
        return journalIdCurrent;
    }

    /**
     * @param journalIdCurrent the journalIdCurrent to set
     */
    public void setJournalIdCurrent(int journalIdCurrent) {
        this.journalIdCurrent = journalIdCurrent;
    }

    /**
     * @return the activityMode
     */
    public int getActivityMode() {
        return activityMode;
    }

    /**
     * @param activityMode the activityMode to set
     */
    public void setActivityMode(int activityMode) {
        this.activityMode = activityMode;
    }

    /**
     * @return the tabsType
     */
    public int getTabsType() {
        return TabsType;
    }

    /**
     * @param tabsType the tabsType to set
     */
    public void setTabsType(int tabsType) {
        TabsType = tabsType;
    }

    /**
     * @return the issueCoverImgPath
     */
    public String getIssueCoverImgPath() {
        return issueCoverImgPath;
    }

    /**
     * @param issueCoverImgPath the issueCoverImgPath to set
     */
    public void setIssueCoverImgPath(String issueCoverImgPath) {
        this.issueCoverImgPath = issueCoverImgPath;
    }

    /**
     * @return the issueDate
     */
    public String getIssueDate() {
        return issueDate;
    }

    /**
     * @param issueDate the issueDate to set
     */
    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    /**
     * @return the issueTitle
     */
    public String getIssueTitle() {
        return issueTitle;
    }

    /**
     * @param issueTitle the issueTitle to set
     */
    public void setIssueTitle(String issueTitle) {
        this.issueTitle = issueTitle;
    }

    /**
     * @return the issueId
     */
    public int getIssueId() {
        return issueId;
    }

    /**
     * @param issueId the issueId to set
     */
    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    /**
     * @return the issueVolume
     */
    public String getIssueVolume() {
        return issueVolume;
    }

    /**
     * @param issueVol the issueVolume to set
     */
    public void setIssueVolume(String issueVol) {
        this.issueVolume = issueVol;
    }
}
