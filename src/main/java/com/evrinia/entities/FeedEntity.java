/*
 * Simple XML reads the title, the link elements, the description and the items from inside the
 * channel element, using @Path. Other elements are ignored. getLink picks one usable link from the
 * collected list.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

// RSS 2.0 feed; links is a list because an atom:link may sit beside the channel link
@Root(name = "rss", strict = false)
public class FeedEntity {

    @Path("channel")
    @Element(name = "title", required = false)
    private String title;

    /**
     * Every link element in channel is collected as text. One that holds only attributes and no
     * text yields a blank or null string, which getLink skips.
     */
    @Path("channel")
    @ElementList(inline = true, entry = "link", required = false)
    private List<String> links;

    @Path("channel")
    @Element(name = "description", required = false)
    private String description;

    /**
     * Inline, so items sit directly in channel and are mapped through FeedEntryEntity's item root.
     */
    @Path("channel")
    @ElementList(inline = true, required = false)
    private List<FeedEntryEntity> entryList;

    public String getTitle() {
        return title;
    }

    /**
     * Returns the first link that is not null and not blank, trimmed. For example, [null, "  ", "
     * a "] gives "a"; null when none qualifies.
     */
    public String getLink() {
        if (links != null) {
            for (String link : links) {
                if (link != null && link.trim().length() > 0) {
                    return link.trim();
                }
            }
        }
        return null;
    }

    public String getDescription() {
        return description;
    }

    public List<FeedEntryEntity> getEntryList() {
        return entryList;
    }
}
