package com.evrinia.entities;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="related_article", strict=false)
public class RelatedArticleEntity implements Serializable {

	/**
	 * Keep this value fixed so that already serialized instances still deserialize. Changing it
	 * makes those reads throw InvalidClassException.
	 */
	private static final long serialVersionUID = 2407665515144909910L;

	/**
	 * No XML mapping, so it stays 0 after parsing; only setrArticle sets it.
	 */
	private int rArticle;
	/**
	 * Stays 0 when the id element is absent.
	 */
	@Element(name="id", required=false)
	private int aId;
	@Element(name="doi", required=false)
	private String doi;
	@Element(name="title", required=false)
	private String title;
	/**
	 * The abstract and fulltext elements are stored exactly as given; nothing here checks that
	 * they form a URL.
	 */
	@Element(name="abstract", required=false)
	private String abstractUrl;
	@Element(name="fulltext", required=false)
	private String fullTextUrl;

	/**
	 * @return the rArticle
	 */
	public int getrArticle() {
		return rArticle;
	}

	/**
	 * @param rArticle the rArticle to set
	 */
	public void setrArticle(int rArticle) {
		this.rArticle = rArticle;
	}

	/**
	 * @return the aId
	 */
	public int getaId() {
		return aId;
	}

	/**
	 * @param aId the aId to set
	 */
	public void setaId(int aId) {
		this.aId = aId;
	}

	/**
	 * @return the doi
	 */
	public String getDoi() {
		return doi;
	}

	/**
	 * @param doi the doi to set
	 */
	public void setDoi(String doi) {
		this.doi = doi;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the abstractUrl
	 */
	public String getAbstractUrl() {
		return abstractUrl;
	}

	/**
	 * @param abstractUrl the abstractUrl to set
	 */
	public void setAbstractUrl(String abstractUrl) {
		this.abstractUrl = abstractUrl;
	}

	/**
	 * @return the fullTextUrl
	 */
	public String getFullTextUrl() {
		return fullTextUrl;
	}

	/**
	 * @param fullTextUrl the fullTextUrl to set
	 */
	public void setFullTextUrl(String fullTextUrl) {
		this.fullTextUrl = fullTextUrl;
	}
	
	
}
