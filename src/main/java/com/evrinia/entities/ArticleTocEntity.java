/*
 * Simple XML fills these read-only fields by reflection from a toc_head element. Because the
 * mapping is non-strict, unknown children are ignored. Every element is optional, so a missing id
 * or order_num reads as 0 and a missing name reads as null.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// TOC head of an article entry
@Root(name = "toc_head", strict = false)
public class ArticleTocEntity {

    @Element(name = "id", required = false)
    private int id;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "plural_name", required = false)
    private String pluralName;

    @Element(name = "order_num", required = false)
    private int orderNum;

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
}
