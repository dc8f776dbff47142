/*
 * Immutable pair of a page title and link; the sharing code uses them as the shared title and,
 * after URL decoding, the shared link.
 */
package com.evrinia.entities;

// A web page to share
public class WebpageEntity {

    private String title;
    private String link;

    public WebpageEntity(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
