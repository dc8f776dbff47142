/*
 * Reads one issue element through Simple XML, with every mapped element optional, so a missing one
 * leaves the Java default (0, false or null). Two fields, largeCoverImgCurrentTimestamp and
 * pathImg, have no annotation, so the XML mapping never touches them and only their setters change
 * them. getNumber turns the textual issue number into an int.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// Simple Meta info about Journal Issue
@Root(name="issue", strict=false)
public class IssueEntity {

	/**
	 * An absent id leaves issueId at 0.
	 */
	@Element(name="id", required=false)
	private int issueId;
	
	/**
	 * Kept as text because the value may hold non-digit characters; getNumber pulls out the digits
	 * when an int is needed.
	 */
	@Element(name="issue", required=false)
	private String issueNumber;
	
	@Element(name="volume", required=false)
	private int volume;

	@Element(name="display-name", required=false)
	private String displayName;
	
	@Element(name="cover-caption", required=false)
	private String caption;

	@Element(name="large_cover_image_timestamp", required=false)
	private String largeCoverImgTimestampFromFeed;

	/**
	 * Not read from XML; only setLargeCoverImgCurrentTimestamp fills it, so it holds a timestamp
	 * kept apart from largeCoverImgTimestampFromFeed.
	 */
	private String largeCoverImgCurrentTimestamp;
	
	@Element(name="large_cover_image_url", required=false)
	private String coverImg;

	/**
	 * Not read from XML; only setPathImg fills it.
	 */
	private String pathImg;
	
	@Element(name="released-at", required=false)
	private String releasedOn;

	@Element(name="open", required=false)
	private boolean isOpen;
	
	@Element(name="supplemental", required=false)
	private boolean supplemental;
	
	public int getIssueId() {
		return issueId;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public String getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLargeCoverImgTimestampFromFeed() {
		return largeCoverImgTimestampFromFeed;
	}

	public void setLargeCoverImgTimestampFromFeed(
			String largeCoverImgTimestampFromFeed) {
		this.largeCoverImgTimestampFromFeed = largeCoverImgTimestampFromFeed;
	}

	public String getLargeCoverImgCurrentTimestamp() {
		return largeCoverImgCurrentTimestamp;
	}

	public void setLargeCoverImgCurrentTimestamp(
			String largeCoverImgCurrentTimestamp) {
		this.largeCoverImgCurrentTimestamp = largeCoverImgCurrentTimestamp;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String covertImg) {
		this.coverImg = covertImg;
	}

	public String getPathImg() {
		return pathImg;
	}

	public void setPathImg(String pathImg) {
		this.pathImg = pathImg;
	}

	public String getReleasedOn() {
		return releasedOn;
	}

	public void setReleasedOn(String releasedOn) {
		this.releasedOn = releasedOn;
	}
	/*
	 * This function strips all non-digit characters from the issueNumber string and parses the rest as an int
	 * */
	public int getNumber(){
		// Digits from separate groups are joined: "12A" gives 12, and "Vol 2 No 5" gives 25. With
		// no digits, parseInt gets an empty string and throws NumberFormatException, as it does
		// when the digits exceed the int range; a null issueNumber throws NullPointerException.
		return Integer.parseInt(this.issueNumber.replaceAll("[\\D]",""));
	}
	
	public boolean isSupplemental() {
		return supplemental;
	}

	public void setSupplemental(boolean supplemental) {
		this.supplemental = supplemental;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	
	
	
}
