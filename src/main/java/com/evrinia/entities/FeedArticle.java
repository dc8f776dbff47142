/*
 * Simple XML maps one page of an article feed. It collects inline ArticleEntity entries and the
 * reported total count.
 */
package com.evrinia.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

// Article feed page; totalResults is opensearch:totalResults
@Root(name = "feed", strict = false)
public class FeedArticle {

    /**
     * Inline with no entry name given, so the element name comes from ArticleEntity's own mapping.
     */
    @ElementList(inline = true, required = false)
    private List<ArticleEntity> articleList;

    /**
     * Reads 0 when the element is missing, which is indistinguishable from a reported total of
     * zero.
     */
    @Element(name = "totalResults", required = false)
    private int totalResults;

    public List<ArticleEntity> getArticleList() {
        return articleList;
    }

    public int getTotalResults() {
        return totalResults;
    }
}
