// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk.api), which no registry here serves:
// the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
