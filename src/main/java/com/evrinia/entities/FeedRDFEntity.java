/*
 * Simple XML maps an RSS 1.0 channel element and reads only its description. Other children are
 * ignored, and the description is null when absent.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// Channel of an RDF (RSS 1.0) feed
@Root(name = "channel", strict = false)
public class FeedRDFEntity {

    @Element(name = "description", required = false)
    private String description;

    public String getDescription() {
        return description;
    }
}
