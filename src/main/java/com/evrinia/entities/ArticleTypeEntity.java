/*
 * Simple XML maps a journal-article-type element, whose child names use hyphens. Other children
 * are ignored, and a missing id or order-num reads as 0.
 */
package com.evrinia.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "journal-article-type", strict = false)
public class ArticleTypeEntity {

    @Element(name = "id", required = false)
    private int id;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "order-num", required = false)
    private int orderNum;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderNum() {
        return orderNum;
    }
}
