/*
 * Shares a web page to WeChat friends or Moments. initWX creates the static API with the
 * application context and registers the app id. shareToWX then builds a webpage message and a
 * request and sends them. It shows a toast when initWX hasn't run, WeChat isn't installed or
 * sendReq returns false.
 */
package com.elrarix.yufei.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：好友或朋友圈
 */
public class WXShareUtil {

    private static IWXAPI api;

    // 注册到微信
    public static void initWX(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    // 分享网页，timeline 为 true 时分享到朋友圈，否则分享给好友
    public static void shareToWX(Activity activity, String url, String title, String desc, boolean timeline) {
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端", activity);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time suffix makes requests sent in different milliseconds carry different transaction
        // ids.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Timeline is Moments, Session is a chat with a friend.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            ToastUtil.showToast("分享失败", activity);
        }
    }
}
