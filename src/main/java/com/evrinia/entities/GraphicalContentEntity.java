/*
 * Plain holder tying an image to an article by articleId. It also carries the image's content id,
 * URL and type, each set and read through its own accessors.
 */
package com.evrinia.entities;

// An image found in an article's content
public class GraphicalContentEntity {

    /**
     * 0 until set; no check ties it to an existing article.
     */
    private int articleId;
    private String contentId;
    private String url;
    private String imageType;
    private String path;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getPath() {
        return path;
    }
}
