/*
 * Simple XML reads a conference-category element's id into categoryId, which is 0 when absent, and
 * its name, which is null when absent. Other children are ignored.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "conference-category", strict = false)
public class EventCategoryEntity {

    @Element(name = "id", required = false)
    private int categoryId;

    @Element(name = "name", required = false)
    private String name;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }
}
