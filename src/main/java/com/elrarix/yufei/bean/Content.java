/*
 * Wrapper around a single content string.
 */
package com.elrarix.yufei.bean;

public class Content {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
