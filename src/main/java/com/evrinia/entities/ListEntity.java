/*
 * One response root that can hold several lists, so a single class parses responses carrying
 * issues, journals, event categories, article types or TOC heads. Each list is inline, so its
 * entries sit directly under the root, and each is optional, so a response fills only the lists it
 * has and the rest stay null.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// Wrapper over issue, journal and other lists returned by one request
@Root(strict=false)
public class ListEntity {

	/**
	 * Because the list is inline, no wrapper element is read for it; entries are matched directly
	 * under the root.
	 */
	@ElementList(inline=true, name="issues", required=false)
	private List<IssueEntity> issueList;

	public List<IssueEntity> getIssueList() {
		return issueList;
	}

	public void setIssueList(List<IssueEntity> issueList) {
		this.issueList = issueList;
	}

	@ElementList(inline=true, name="journals", required=false)
	private  List<JournalEntity> journalList;

	public List<JournalEntity> getJournalList(){
		return journalList;
	}
	
	public void setJournalList(List<JournalEntity> journalList){
		this.journalList = journalList;
	}
	
	/**
	 * Like the others, this list stays null, not empty, when the response has no matching entries.
	 */
	@ElementList(inline=true, name="conference-categories", required=false)
	private  List<EventCategoryEntity> eventCategories;


	public List<EventCategoryEntity> getEventCategories() {
		return eventCategories;
	}

	public void setEventCategories(List<EventCategoryEntity> eventCategories) {
		this.eventCategories = eventCategories;
	}

	@ElementList(inline=true, name="journal-article-types", required=false)
	private List<ArticleTypeEntity> articleTypes;

	public List<ArticleTypeEntity> getArticleTypes() {
		return articleTypes;
	}

	public void setArticleTypes(List<ArticleTypeEntity> articleTypes) {
		this.articleTypes = articleTypes;
	}
	
	//To get the journal TOC Head Entity
		@ElementList(inline=true, name="toc-heads", required=false)
		private List<TocEntity> tocList;
		
		/**
		 * @return the tocList
		 */
		public List<TocEntity> getTocList() {
			return tocList;
		}

		/**
		 * @param newTocList the tocList to set
		 */
		public void setTocList(List<TocEntity> newTocList) {
			tocList = newTocList;
		}
}
