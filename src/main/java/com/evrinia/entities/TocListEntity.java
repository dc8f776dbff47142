/*
 * Collects ArticleTocEntity entries that sit directly under the parsed element into one list,
 * which stays null when none are present.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class TocListEntity {
	
	@ElementList(inline=true, name="toc_head", required=false)
	private List<ArticleTocEntity> tocList;

	public List<ArticleTocEntity> getTocList() {
		return tocList;
	}

	public void setTocList(List<ArticleTocEntity> tocList) {
		this.tocList = tocList;
	}
	
	

}
