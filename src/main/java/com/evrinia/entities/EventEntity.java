/*
 * Simple XML fills these read-only fields by reflection, and every element is optional. Dates and
 * the updated value stay raw strings with no parsing. Links and categories are inline lists
 * collected directly under the entry. getObjLink and getLink expose only the first link.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// Conference event: an Atom entry with ev: module elements
@Root(name = "entry", strict = false)
public class EventEntity {

    @Element(name = "id", required = false)
    private int eventId;

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "summary", required = false)
    private String summary;

    /**
     * Inline, so every link element sitting directly under entry is collected without a wrapper
     * element.
     */
    @ElementList(inline = true, entry = "link", required = false)
    private List<ArticleEntity.Link> links;

    @Element(name = "location", required = false)
    private String location;

    /**
     * Kept exactly as written in the feed, with no format check; the same holds for endDate and
     * updated.
     */
    @Element(name = "startdate", required = false)
    private String startDate;

    @Element(name = "enddate", required = false)
    private String endDate;

    @Element(name = "updated", required = false)
    private String updated;

    @ElementList(inline = true, entry = "category", required = false)
    private List<JournalCategoryEntity> categoryList;

    public int getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Returns the first link in document order, or null when the list is null or empty.
     */
    public ArticleEntity.Link getObjLink() {
        return links == null || links.isEmpty() ? null : links.get(0);
    }

    /**
     * Returns null when there is no link; otherwise the first link's href, which may itself be
     * null.
     */
    public String getLink() {
        ArticleEntity.Link link = getObjLink();
        return link == null ? null : link.getHref();
    }

    public String getLocation() {
        return location;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * Returned as read, with no empty-list default.
     */
    public List<JournalCategoryEntity> getCategoryList() {
        return categoryList;
    }
}
