/*
 * Plain data holder for one feed item with iTunes-style fields and an xmlPosition index. It
 * carries no Simple XML annotations, so values arrive only through its setters; every String
 * starts null and xmlPosition starts 0.
 */
package com.evrinia.entities;

// Item module for iTunes
public class ItunesItemEntity {

	/**
	 * Set only by callers through setXmlPosition; nothing in this class ties it to element order.
	 */
	private int xmlPosition;
	private String title;
	private String iTunesSummary;
	private String pubdate;
	/**
	 * Stored beside pubdate as a separate String; neither is derived from the other here, so a
	 * caller that sorts on this one must set it itself.
	 */
	private String pubDateToSort;
	private String iTunesDuration;
	private String iTunesKeywords;
	private String guid;
	private String identifier;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getiTunesSummary() {
		return iTunesSummary;
	}
	public void setiTunesSummary(String iTunesSummary) {
		this.iTunesSummary = iTunesSummary;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getiTunesDuration() {
		return iTunesDuration;
	}
	public void setiTunesDuration(String iTunesDuration) {
		this.iTunesDuration = iTunesDuration;
	}
	public String getiTunesKeywords() {
		return iTunesKeywords;
	}
	public void setiTunesKeywords(String iTunesKeywords) {
		this.iTunesKeywords = iTunesKeywords;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public int getXmlPosition() {
		return xmlPosition;
	}
	public void setXmlPosition(int xmlPosition) {
		this.xmlPosition = xmlPosition;
	}
	public String getPubDateToSort() {
		return pubDateToSort;
	}
	public void setPubDateToSort(String pubDateToSort) {
		this.pubDateToSort = pubDateToSort;
	}
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	
	
}
