/*
 * Plain holder for a title, a description and an item list, with no XML annotations, so it is
 * filled only through its setters. getList returns the same ArrayList that was set, or null before
 * setList.
 */
package com.evrinia.entities;

import java.util.ArrayList;

// iTunes feed, filled by ItunesFeedParser
public class FeedItunesEntity {

    private String title;
    private String description;
    private ArrayList<ItunesItemEntity> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<ItunesItemEntity> getList() {
        return list;
    }

    public void setList(ArrayList<ItunesItemEntity> list) {
        this.list = list;
    }
}
