/*
 * Model of a journal's table-of-contents heading read by Simple XML: an id, a display order
 * number, and plain and formatted names in singular and plural forms.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// TOC head of a journal
@Root(name = "toc-head", strict = false)
public class TocEntity {

    /**
     * Primitive int fields keep their default 0 when the element is absent, so a missing id or
     * order-num cannot be told apart from a real 0.
     */
    @Element(name = "id", required = false)
    private int id;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "plural-name", required = false)
    private String pluralName;

    @Element(name = "order-num", required = false)
    private int orderNum;

    @Element(name = "formatted-name", required = false)
    private String formattedName;

    @Element(name = "formatted-plural-name", required = false)
    private String formattedPluralName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPluralName() {
        return pluralName;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public String getFormattedPluralName() {
        return formattedPluralName;
    }
}
