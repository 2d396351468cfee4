/*
 * Data holder with four String fields and no logic. Unlike Area or Card, id is a String here, and
 * link and url are separate fields with nothing relating them.
 */
package com.elrarix.yufei.bean;

public class Banner {
    private String id;
    private String picture;
    private String link;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
