// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk.api), which no registry here serves:
// what a share posts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
