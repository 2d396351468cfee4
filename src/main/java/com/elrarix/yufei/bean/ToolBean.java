/*
 * Pairs a text with an int image, both set once in the constructor; there are no setters.
 */
package com.elrarix.yufei.bean;

public class ToolBean {
    private String content;
    private int image;

    public ToolBean(String content, int image) {
        this.content = content;
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public int getImage() {
        return image;
    }
}
