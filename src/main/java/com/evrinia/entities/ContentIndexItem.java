/*
 * One row of a contents index, either a section heading or an article row that carries a
 * RelatedArticleEntity. The two-argument constructor leaves entity null.
 */
package com.evrinia.entities;

public class ContentIndexItem {

	public boolean isSection = false;
	public RelatedArticleEntity entity = null;
	public final String title;

	public ContentIndexItem(String title, boolean isSection) {
		this.title = title;
		this.isSection = isSection;
	}
	
	public ContentIndexItem(String title, boolean isSection, RelatedArticleEntity entity) {
	    this.title = title;
	    this.isSection = isSection;
	    this.entity = entity;
	}

	public boolean getSection() {
		return isSection;
	}

	/**
	 * Acts as the setter for isSection despite its name, while getSection reads the flag.
	 */
	public void isSection(boolean section) {
		this.isSection = section;
	}
	
	public RelatedArticleEntity getEntity() {
	    return entity;
	}

}
