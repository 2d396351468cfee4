/*
 * Shares a link to Weibo as plain text. initWB installs the SDK with the app's auth info.
 * shareToWB checks that the client is installed, registers a share handler for the activity and
 * sends one text of title, description and URL on separate lines. It shows a toast when the client
 * is missing or shareMessage returns false.
 */
package com.elrarix.yufei.util;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 微博分享
 */
public class WBShareUtil {

    public static void initWB(Context context, String appKey, String redirectUrl, String scope) {
        WbSdk.install(context.getApplicationContext(), new AuthInfo(context, appKey, redirectUrl, scope));
    }

    public static void shareToWB(Activity activity, String url, String title, String desc) {
        if (!WbSdk.isWbInstall(activity)) {
            ToastUtil.showToast("您还未安装微博客户端", activity);
            return;
        }
        WbShareHandler handler = new WbShareHandler(activity);
        handler.registerApp();
        TextObject text = new TextObject();
        text.text = title + "\n" + desc + "\n" + url;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        if (!handler.shareMessage(message, false)) {
            ToastUtil.showToast("分享失败", activity);
        }
    }
}
