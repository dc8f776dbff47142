/*
 * Maps an event feed in the Simple XML framework, with ev declared as a namespace prefix. Unknown
 * elements are skipped, and eventList stays null when no EventEntity items appear.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(strict = false)
@NamespaceList({@Namespace(reference = "http://purl.org/rss/1.0/modules/event/", prefix ="ev")})
public class FeedEvent {

    @ElementList(required = false, inline = true)
    private List<EventEntity> eventList;

    public List<EventEntity> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventEntity> EventList) {
        this.eventList = EventList;
    }

}
