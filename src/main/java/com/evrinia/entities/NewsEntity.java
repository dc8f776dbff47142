/*
 * Model of an Atom feed root that Simple XML fills from the feed's id, title, updated, link and
 * entry elements, ignoring other elements because the root is not strict. Every mapped element is
 * optional, so any getter may return null when the feed omits it.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// Atom feed; linkAlt is not read from XML
@Root(name = "feed", strict = false)
public class NewsEntity {

    @Element(name = "id", required = false)
    private String feedId;

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "updated", required = false)
    private String updated;

    @ElementList(inline = true, entry = "link", required = false)
    private List<ArticleEntity.Link> linkList;

    /**
     * No entry name is given, so entries are matched by the NewsEntryEntity root name; the field
     * has no initializer and stays null when the feed has none.
     */
    @ElementList(inline = true, required = false)
    private List<NewsEntryEntity> entryList;

    private String linkAlt;

    public String getFeedId() {
        return feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdated() {
        return updated;
    }

    public List<ArticleEntity.Link> getLinkList() {
        return linkList;
    }

    public List<NewsEntryEntity> getEntryList() {
        return entryList;
    }

    public String getLinkAlt() {
        return linkAlt;
    }

    public void setLinkAlt(String linkAlt) {
        this.linkAlt = linkAlt;
    }
}
