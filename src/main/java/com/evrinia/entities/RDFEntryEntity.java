/*
 * Model of one RSS 1.0 item filled by Simple XML, keeping title, link, description, two date
 * fields and identifier as raw strings. It also carries an unmapped position and sort date that
 * code outside the parser sets through setters.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// RDF (RSS 1.0) item; title and dc:title share a local name, hence the list
@Root(name = "item", strict = false)
public class RDFEntryEntity {

    /**
     * The inline list collects every element named title, so callers choose among them; it stays
     * null when the item has none.
     */
    @ElementList(inline = true, entry = "title", required = false)
    private List<TitleEntity> titles;

    @Element(name = "link", required = false)
    private String link;

    @Element(name = "description", required = false)
    private String description;

    @Element(name = "publicationDate", required = false)
    private String publicationDate;

    @Element(name = "date", required = false)
    private String date;

    @Element(name = "identifier", required = false)
    private String identifier;

    private int xmlPosition;

    private String pubDateToSort;

    public List<TitleEntity> getTitles() {
        return titles;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Prefers publicationDate and falls back to date: an item with only a date element returns
     * that value, and one with neither returns null.
     */
    public String getPublicationDate() {
        return publicationDate != null ? publicationDate : date;
    }

    public String getIdentifier() {
        return identifier;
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
