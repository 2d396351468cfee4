/*
 * A bound service hands out one binder whose startDownload fetches a file with xUtils into app
 * storage. Callback updates drive the caller's progress views, and on success the file goes to the
 * system package installer. The caller owns the dialog, bar and text; the service only writes to
 * them and dismisses the dialog when the request ends.
 */
package com.elrarix.yufei.listener;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrarix.yufei.util.ToastUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the app's update file, with its progress on the dialog's bar and text, then offers
 * it for installing.
 */
public class DownloadService extends Service {

    /**
     * Created once, so every bind receives this same binder instance.
     */
    private DownloadBinder mBinder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DownloadBinder extends Binder {

        public void startDownload(String url, final AlertDialog dialog, final ProgressBar progressBar, final TextView progressText) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the cache
            // directory is the fallback.
            File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = getCacheDir();
            }
            // A fixed name, so each download replaces the previous file.
            final File file = new File(dir, "update.apk");
            // Called directly from startDownload, so the caller must be on the main thread for the
            // dialog to show.
            dialog.show();
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressText.setText("0%");
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(file.getAbsolutePath());
            // With renaming off, the save path stays exactly update.apk rather than a new name
            // beside an old file.
            params.setAutoRename(false);
            // Turning resume off makes each attempt start from byte zero instead of continuing a
            // partial file.
            params.setAutoResume(false);
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // The guard skips updates when the length is unknown (non-positive), which
                    // avoids division by zero. Long arithmetic keeps current*100 from overflowing;
                    // for example, 2500000 of 10000000 bytes gives 25.
                    if (total > 0) {
                        int progress = (int) (current * 100 / total);
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                    }
                }

                @Override
                public void onSuccess(File result) {
                    // Forces a full bar, since the last onLoading step may not have reached 100.
                    progressBar.setProgress(100);
                    progressText.setText("100%");
                    install(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showToast("下载失败，请稍后再试", DownloadService.this);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel alike, so the dialog closes in every
                    // outcome.
                    dialog.dismiss();
                }
            });
        }
    }

    //安装下载的apk
    private void install(File file) {
        // Makes the file readable by all, so the installer, running as another app, can open it
        // from this app's storage.
        file.setReadable(true, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
