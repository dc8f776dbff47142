package com.evrinia.entities;

// Stored HTML of an article; type is true for the full text, false for the abstract
public class ArticleContentsEntity {

    private String content;
    /**
     * Defaults to false, the abstract, until set.
     */
    private boolean type;
    private int aid;

    /**
     * Null until set.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }
}
