/*
 * Plain holder for one navigation drawer entry's settings, mostly Strings plus the boolean
 * useDOILink. It carries no Simple XML annotations, so values arrive only through setters; unset
 * Strings stay null and useDOILink stays false.
 */
package com.evrinia.entities;

public class NavigationDrawerSettingsEntity{
	
	private String title;
	private String icon;
	private String url;
	private String feedType;
	/**
	 * type, feedType, ItemType and sectionType are four independent Strings; nothing in this class
	 * links one to another.
	 */
	private String type;
	private String flagText;
	private boolean useDOILink;
	/**
	 * The field is named ItemType while its accessors are getItemType and setItemType, so code
	 * that reads fields by name sees the capitalised form.
	 */
	private String ItemType;
	private String journalName;
	private String CSS;
	/**
	 * Held as a String, not a boolean; this class does not interpret it.
	 */
	private String sortByXML;
	private String sectionType;
	
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getItemType() {
		return this.ItemType;
	}

	public void setItemType(String itemType) {
		this.ItemType = itemType;
	}
	
	public String getFeedType() {
		return this.feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}
	
	public String getFlagText() {
		return this.flagText;
	}

	public void setFlagText(String flagText) {
		this.flagText = flagText;
	}
	
	public boolean isUseDOILink() {
		return this.useDOILink;
	}

	public void setUseDOILink(boolean useDOILink) {
		this.useDOILink = useDOILink;
	}

	public String getSortByXML() {
		return this.sortByXML;
	}

	public void setSortByXML(String sortByXML) {
		this.sortByXML = sortByXML;
	}

	public String getCSS() {
		return this.CSS;
	}

	public void setCSS(String CSS) {
		this.CSS = CSS;
	}

	public String getJournalName() {
		return this.journalName;
	}

	public void setJournalName(String journalName) {
		this.journalName = journalName;
	}	
	
	public String getSectionType() {
		return this.sectionType;
	}

	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}
}
