/*
 * Holds one usage count for an article, keyed by its DOI, together with its metric type, material
 * code, event, status and open flags. It ties the count to an authentication record through
 * relAuthentication and to a journal through jid. It only stores values and runs no logic.
 */
package com.evrinia.entities;

public class ArticleUsageEntity {
	
	private int id;
	private String articleDOI;  // article doi
	private String metricType;
	private String materialCode;
	/**
	 * Plain int counter; this class neither increments it nor checks it for overflow.
	 */
	private int count;
	private String event;
	private String status;
	/**
	 * Stored as a long; this class does not fix its unit or epoch.
	 */
	private long lastCountDate;
	private boolean open;
	private int relAuthentication; 	// authentication id
	private String jid;
	private boolean publicAccess;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getArticleDOI() {
		return articleDOI;
	}

	public void setArticleDOI(String articleDOI) {
		this.articleDOI = articleDOI;
	}

	public String getMetricType() {
		return metricType;
	}

	public void setMetricType(String metricType) {
		this.metricType = metricType;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getLastCountDate() {
		return lastCountDate;
	}

	public void setLastCountDate(long lastCountDate) {
		this.lastCountDate = lastCountDate;
	}
	
	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getRelAuthentication() {
		return relAuthentication;
	}

	public void setRelAuthentication(int relAuthentication) {
		this.relAuthentication = relAuthentication;
	}
	
	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public boolean isPublicAccess() {
		return publicAccess;
	}

	public void setPublicAccess(boolean publicAccess) {
		this.publicAccess = publicAccess;
	}

}
