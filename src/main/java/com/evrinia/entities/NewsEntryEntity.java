/*
 * Model of one Atom entry, filled by Simple XML with an optional id, title, dates, summary,
 * content, authors, links and DOI; other child elements are ignored because the root is not
 * strict. Two more fields have no XML mapping, a position index and a sortable date string, and
 * only their setters ever change them.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// Atom feed entry; xmlPosition and pubDateToSort are set by the feed reader
@Root(name = "entry", strict = false)
public class NewsEntryEntity {

    @Element(name = "id", required = false)
    private String entryId;

    @Element(name = "title", required = false)
    private String title;

    /**
     * Dates are kept as the raw strings from the feed; nothing here parses them, so any ordering
     * depends on the value put in pubDateToSort.
     */
    @Element(name = "published", required = false)
    private String published;

    @Element(name = "updated", required = false)
    private String updated;

    @Element(name = "summary", required = false)
    private String summary;

    @Element(name = "content", required = false)
    private String content;

    /**
     * Each author element becomes an AuthorEntity; the list stays null when the entry has none.
     */
    @ElementList(inline = true, entry = "author", required = false)
    private List<AuthorEntity> authorsList;

    @ElementList(inline = true, entry = "link", required = false)
    private List<ArticleEntity.Link> linkList;

    @Element(name = "doi", required = false)
    private String doi;

    /**
     * Defaults to 0 until set, so entries that were never given a position all tie at 0.
     */
    private int xmlPosition;

    private String pubDateToSort;

    public String getEntryId() {
        return entryId;
    }

    public String getTitle() {
        return title;
    }

    public String getPublished() {
        return published;
    }

    public String getUpdated() {
        return updated;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public List<AuthorEntity> getAuthorsList() {
        return authorsList;
    }

    public List<ArticleEntity.Link> getLinkList() {
        return linkList;
    }

    public String getDoi() {
        return doi;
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
}
