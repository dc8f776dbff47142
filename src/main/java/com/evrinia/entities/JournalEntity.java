/*
 * Reads one journal element through Simple XML with strict=false, so unknown child elements are
 * skipped, and every mapped element is optional, leaving 0, false or null when absent. Annotated
 * fields are spread through the class, some declared after the accessors, and Simple XML reads
 * them all the same. Four fields carry no annotation (coverImagePath, toDelete, journalCatName and
 * journalPosition) and change only through their setters.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// Metainfo about journal
@Root(name="journal", strict=false)
public class JournalEntity {

	/**
	 * Not read from XML; setCoverImagePath fills it, separate from coverImageURL, which comes from
	 * cover_image_url.
	 */
	private String coverImagePath;

	/**
	 * A numeric id, separate from the string jid below; each is read from its own element.
	 */
	@Element(name="id", required=false)
	private int journalId;
	
	@Element(name="jid", required=false)
	private String jid;
	
	@Element(name="name", required=false)
	private String name;
	
	@Element(name="cover_image_url", required=false)
	private String coverImageURL;
	
	@Element(name="abbr", required=false)
	private String abbreviation;
	
	@Element(name="subscribed", required=false)
	private boolean subscribed;
	

	@Element(name="visual-abstract-images-enabled", required=false)
	private boolean visualAbstractImagesEnabled; 
	
	@Element(name="right-link-enable", required=false)
	private boolean rightlinkenabled;

	// This field should not be parsed from XML!!!!
	// field is a flag for user to select a journal to delete
	private boolean toDelete;
	
	@Element(name="free-access", required=false)
	private boolean freeAccess;

	/**
	 * Not read from XML and separate from journalCategories; only setJournalCatName fills it.
	 */
	private String journalCatName;
	
	public String getCoverImageURL() {
		return coverImageURL;
	}

	public void setCoverImageURL(String coverUrl) {
		this.coverImageURL = coverUrl;
	}

	// Flags to indicate visual abstracts displayed in the list for article
	public boolean getVisualAbstractImagesEnabled() {
		return visualAbstractImagesEnabled;
	}

	// Flags to indicate visual abstracts displayed in the list for article 
	public void setVisualAbstractImagesEnabled(
			boolean visualAbstractImagesEnabled) {
		this.visualAbstractImagesEnabled = visualAbstractImagesEnabled;
	}

	public boolean getRightlinkenabled() {
		return rightlinkenabled;
	}

	public void setRightlinkenabled(boolean rightlinkenabled) {
		this.rightlinkenabled = rightlinkenabled;
	}
	
	/**
	 * Not inline, so categories are read from inside a journal-categories wrapper element; without
	 * that element the list stays null rather than empty.
	 */
	@ElementList(name="journal-categories", required=false)
	private List<JournalCategoryEntity> journalCategories;

	public int getJournalId() {
		return journalId;
	}

	public void setJournalId(int journalId) {
		this.journalId = journalId;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public boolean isToDelete() {
		return toDelete;
	}

	public void setToDelete(boolean toDelete) {
		this.toDelete = toDelete;
	}
	
	public String getJournalCatName() {
		return this.journalCatName;
	}

	public void setJournalCatName(String journalCatName) {
		this.journalCatName = journalCatName;
	}
	
	public List<JournalCategoryEntity> getJournalCategories() {
		return this.journalCategories;
	}

	public void setJournalCategories(List<JournalCategoryEntity> journalCategories) {
		this.journalCategories = journalCategories;
	}
	
	/**
	 * Declared after the accessors but still mapped, because Simple XML reads annotated fields
	 * wherever they sit in the class.
	 */
	@Element(name="includes-annual-meeting-abstracts", required=false)
	private boolean includesAnnualMeeting;

	public boolean isIncludesAnnualMeeting() {
		return this.includesAnnualMeeting;
	}

	public void setIncludesAnnualMeeting(boolean includesAnnualMeeting) {
		this.includesAnnualMeeting = includesAnnualMeeting;
	}

	@Element(name="exclude-from-all-articles", required=false)
	private boolean excludedJournalFromAllArticles;

	public boolean isExcludedJournalFromAllArticles() {
		return this.excludedJournalFromAllArticles;
	}

	public void setExcludedJournalFromAllArticles(boolean excludedJournal) {
		this.excludedJournalFromAllArticles = excludedJournal;
	}
	
	public boolean isFreeAccess() {
		return freeAccess;
	}

	public void setFreeAccess(boolean freeAccess) {
		this.freeAccess = freeAccess;
	}
	
	/**
	 * Not read from XML; it starts at 0 and only setJournalPosition changes it.
	 */
	private int journalPosition;
	
	public int getJournalPosition() {
		return journalPosition;
	}

	public void setJournalPosition(int journalPosition) {
		this.journalPosition = journalPosition;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getCoverImagePath() {
		return coverImagePath;
	}

	public void setCoverImagePath(String coverImagePath) {
		this.coverImagePath = coverImagePath;
	}

}
