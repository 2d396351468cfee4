/*
 * onResume opens the camera and registers this activity for preview frames, and the preview starts
 * in onResume or in surfaceCreated, whichever comes second, with hasSurface linking the two.
 * onPreviewFrame tries each frame until one decodes, then sets the result and finishes. onPause
 * stops and releases the camera, so each resume opens it afresh.
 */
package com.elrarix.yufei.zxing.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.BaseActivity;
import com.elrarix.yufei.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫一扫: reads a QR code from the camera's preview frames and hands back its text
 * (codedContent) and a small picture of the frame (codedBitmap).
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.preview_view)
    private SurfaceView surfaceView;

    private Camera camera;
    private boolean hasSurface = false;
    /**
     * Set on the first decode so frames still arriving before finish takes effect are ignored.
     */
    private boolean decoded = false;
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("扫一扫");
        // TRY_HARDER makes the reader spend more time on each frame looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera is busy or not permitted; both end the screen with a toast.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.showToast("无法打开相机，请检查相机权限", this);
            finish();
            return;
        }
        // Rotates only what is drawn on the surface; the frames given to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is removed before release so no frame reaches a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            ToastUtil.showToast("无法打开相机，请检查相机权限", this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the luminance plane, the first width times height bytes of the default NV21 frame,
        // is read, so shorter data is skipped.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        // The whole frame is used, with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return;
        } finally {
            // Runs after every attempt, whether a code was found or not.
            reader.reset();
        }
        decoded = true;
        int[] pixels = source.renderThumbnail();
        // renderThumbnail gives grayscale ARGB pixels whose rows are getThumbnailWidth() long,
        // which is why that value is both the stride and the width.
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, source.getThumbnailWidth(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        Intent intent = new Intent();
        intent.putExtra(DECODED_CONTENT_KEY, result.getText());
        intent.putExtra(DECODED_BITMAP_KEY, bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * xUtils calls this on a click of a_back; it ends the screen without setting a result.
     */
    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void fin(View view) {
        finish();
    }
}
