/*
 * Shares a web link to QQ friends or Qzone through the QQ SDK. initQQ must run first to create the
 * static Tencent instance. Both share methods go through canShare, which shows a toast and stops
 * when that instance is missing or QQ isn't installed. They then pass the same parameter Bundle
 * and a ShareListener that shows a toast on error or cancel.
 */
package com.elrarix.yufei.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ分享：QQ好友或QQ空间
 */
public class QQShareUtil {

    private static Tencent tencent;

    public static void initQQ(Context context, String appId) {
        // Uses the application context so the static instance holds no Activity.
        tencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    public static void shareToQQ(Activity activity, String url, String title, String summary, String imageUrl) {
        if (canShare(activity)) {
            tencent.shareToQQ(activity, params(url, title, summary, imageUrl), new ShareListener(activity));
        }
    }

    public static void shareToQzone(Activity activity, String url, String title, String summary, String imageUrl) {
        if (canShare(activity)) {
            tencent.shareToQzone(activity, params(url, title, summary, imageUrl), new ShareListener(activity));
        }
    }

    private static boolean canShare(Activity activity) {
        if (tencent == null || !tencent.isQQInstalled(activity)) {
            ToastUtil.showToast("您还未安装QQ客户端", activity);
            return false;
        }
        return true;
    }

    private static Bundle params(String url, String title, String summary, String imageUrl) {
        Bundle params = new Bundle();
        // Default type: a link share made of title, summary, target URL and image URL.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        return params;
    }

    /**
     * Keeps the activity's context only to show the result toasts.
     */
    private static class ShareListener implements IUiListener {
        private final Context context;

        ShareListener(Context context) {
            this.context = context;
        }

        /**
         * A successful share shows nothing.
         */
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
            ToastUtil.showToast("分享失败", context);
        }

        @Override
        public void onCancel() {
            ToastUtil.showToast("取消分享", context);
        }
    }
}
