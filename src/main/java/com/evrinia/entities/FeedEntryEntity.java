/*
 * Simple XML maps an RSS item's title, link, description, pubDate and identifier, leaving these
 * values read-only. The two fields without annotations are not read from the XML and can be
 * changed only through their setters.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// RSS 2.0 item; xmlPosition and pubDateToSort are set by the feed reader
@Root(name = "item", strict = false)
public class FeedEntryEntity {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "link", required = false)
    private String link;

    @Element(name = "description", required = false)
    private String description;

    /**
     * Raw text of pubDate; nothing here parses it.
     */
    @Element(name = "pubDate", required = false)
    private String pubDate;

    /**
     * Read from the identifier element and exposed as getDoi; null when the element is absent.
     */
    @Element(name = "identifier", required = false)
    private String doi;

    /**
     * Not annotated, so parsing leaves it at 0 until setXmlPosition is called.
     */
    private int xmlPosition;

    /**
     * Not annotated, so it stays null until setPubDateToSort is called.
     */
    private String pubDateToSort;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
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
