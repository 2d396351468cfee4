/*
 * Collects an offline-payment proof image for an order and submits it. The user picks camera or
 * gallery from a bottom popup, after the needed runtime permissions are granted. The returned
 * picture is scaled down and rotated on a worker thread. A main-thread handler then uploads it to
 * an image endpoint, and the file URL it returns is kept. Submitting sends that URL with the order
 * code and the remark text, and on success opens the upload-success screen. The picked bitmap, its
 * path, the uploaded URL and one progress dialog are shared across these steps.
 */
package com.elrarix.yufei.activity;

import android.Manifest;
import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.ret.UploadRet;
import com.elrarix.yufei.util.ImageDispose;
import com.elrarix.yufei.util.PathConvert;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description 上传凭证
 */
@ContentView(R.layout.activity_upload_proof)
public class UploadProofActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.upload_proof_all)
    private LinearLayout upload_proof_all;
    @ViewInject(R.id.upload_proof_image)
    private ImageView upload_proof_image;
    @ViewInject(R.id.upload_proof_style)
    private RelativeLayout upload_proof_style;
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.upload_proof_beizhu)
    private EditText upload_proof_beizhu;
    @ViewInject(R.id.Reminder2)
    private TextView Reminder2;
    private UserInfo userInfo;

    private PopupWindow popupWindow;
    private View view;
    private static final int PIC_FROM_LOCAL  = 1; //本地
    private static final int PIC_FROM_CAMERA = 2; //相机
    /**
     * Permission request codes. The permission result handler uses them to tell a camera attempt
     * from a gallery attempt.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6; //拍照权限
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7; //图库
    private MyProgressDialog dialog;
    /**
     * File path of the picture being decoded. It is cleared at the start of each pick and set
     * before the worker thread starts.
     */
    private String realpath;
    /**
     * Written by the worker thread and read on the main thread through the handler and the upload
     * callback. The previous bitmap is recycled before each new pick.
     */
    private Bitmap detailBitmap;
    private int mid = 0;
    private String ordercode;
    /**
     * Empty until an image upload returns ret 1; goSubmit refuses to submit while it is empty.
     */
    private String url="";
    private String totalprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("上传证明");
        handle.setText("提交");
        Intent intent = getIntent();
        ordercode = intent.getStringExtra("ordercode");
        totalprice = intent.getStringExtra("totalprice");
        Reminder2.setText(Html.fromHtml("2.线下支付证明大小要小于<font color='#F93737'>5M</font>，支持图片格式：<font color='#F93737'>JPG</font>、<font color='#F93737'>JPGE</font>、<font color='#F93737'>PNG</font>；"));
        // The dialog is created before the user check, because every later step shows and
        // dismisses it.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        userInfo = ((Myapplication) getApplication()).getUserInfo();
        // Without user info the activity closes early. initPhotoOptions is then skipped, so the
        // popup content is never built.
        if (userInfo == null){
            finish();
            return ;
        }
        mid = userInfo.getId();
        // Must run before any showPopupWindow call, because the popup is built from the view
        // inflated here.
        initPhotoOptions();
        // The cover is only visible after showPopupWindow, so the popup exists whenever this is
        // tapped.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                cover.setVisibility(View.GONE);
            }
        });
    }

    @Event({R.id.a_back, R.id.handle, R.id.upload_proof_image, R.id.submit_qual_padd})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.a_back:
                finish();
                break;
            case R.id.handle:
                goSubmit();
                break;
            // The placeholder area and the preview image both reopen the source chooser, so a
            // picture can be replaced.
            case R.id.submit_qual_padd:
            case R.id.upload_proof_image:
                showPopupWindow();
                break;
        }
    }

    private void goSubmit(){
        // A proof must already be uploaded; only its server URL is sent, never the image itself.
        if(url == null || "".equals(url)){
            ToastUtil.showToast("请上传线下支付证明照片", UploadProofActivity.this);
            return;
        }
        String beizhu = upload_proof_beizhu.getText().toString().trim();
        // Sends the member id, the order code, the uploaded image URL as "pic" and the trimmed
        // remark as "paycode".
        RequestParams params = new RequestParams("http://api.example/?api/updateofflinecr/API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);
        params.addParameter("pic", url);
        params.addParameter("paycode", beizhu);
        dialog.setMsg("正在提交...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet ret) {
                // On success the activity finishes, so going back from the success screen does not
                // return here. On failure the server message is shown. onFinished dismisses the
                // dialog either way.
                if(ret.getRet() == 1) {
                    Intent intent = new Intent(UploadProofActivity.this,UploadSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(ret.getMsg());
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("无法上传图片，请检查网络连接");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow() {
        // The dimming cover is shown on every open. The dismiss listener below hides it again, as
        // does a tap on the cover.
        cover.setVisibility(View.VISIBLE);
        // The popup is built on the first open and then reused.
        if(popupWindow == null) {
            // Focusable and outside-touchable, with a transparent background drawable, so a tap
            // outside or Back closes it.
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // 设置动画效果
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        // Anchored to the bottom of the root layout, full width.
        popupWindow.showAtLocation(upload_proof_all, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化选择图片popupwindow
     */
    private void initPhotoOptions(){
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        TextView popup_from_camera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView popup_from_album = (TextView) view.findViewById(R.id.popup_from_album);
        TextView popup_cancel = (TextView) view.findViewById(R.id.popup_cancel);
        popup_from_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera needs both the camera and the storage permission. If either is
                // missing, both are requested under code 6, and onRequestPermissionsResult then
                // launches the capture.
                if (ContextCompat.checkSelfPermission(UploadProofActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(UploadProofActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File savedir = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                    //设置拍照后图片保存的位置
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache", "image.jpg")));
                    // The camera writes into the fixed file image.jpg in that cache folder,
                    // overwriting any earlier capture. onActivityResult reads the same path.
                    startActivityForResult(i, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                } else{
                    ActivityCompat.requestPermissions(UploadProofActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
        popup_from_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery only needs storage. If it is missing, the request under code 7 leads
                // to the same launch in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(UploadProofActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UploadProofActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ALBUM);
                }else{
                    Intent chooseFromAlbumIntent = new Intent (Intent.ACTION_GET_CONTENT);
                    chooseFromAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Limits the picker to JPEG content.
                    chooseFromAlbumIntent.setType("image/jpeg");
                    startActivityForResult(chooseFromAlbumIntent, PIC_FROM_LOCAL);
                    popupWindow.dismiss();
                }
            }
        });
        popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. what 1 means
     * detailBitmap is ready to upload.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (detailBitmap !=null){
                        savePic(detailBitmap);
                    }
                    break;
            }
        }
    };

    /**
     * Re-encodes the bitmap as JPEG at quality 100 into memory and posts it as the multipart
     * "photo" part. On ret 1 the returned file URL is stored and the preview replaces the
     * placeholder. onFinished closes the dialog in every case.
     */
    private void savePic(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);//第二个参数为图片质量
        InputStream inputStream = new ByteArrayInputStream(stream.toByteArray());
        RequestParams params = new RequestParams("http://api.example/?api/uploadimage/API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("no_water_mark", 1);
        params.addBodyParameter("photo", inputStream, "image/jpeg", "bbb.jpg");
        dialog.setMsg("上传图片中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet ret) {
                if (ret.getRet() == 1){
                    url = ret.getFileurl();
                    upload_proof_style.setVisibility(View.GONE);
                    upload_proof_image.setVisibility(View.VISIBLE);
                    upload_proof_image.setImageBitmap(detailBitmap);
                    dialog.dismiss();
                } else{
                    showToast(ret.getMsg());
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("无法上传图片，请检查网络连接");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 压缩图片，防止图片太大，出现各种问题
     */
    private Bitmap getZoomBitmap(String realpath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the dimensions and returns no pixels.
        options.inJustDecodeBounds = true;
        //读取图片的旋转角度
        int degree = ImageDispose.readPictureDegree(realpath);
        //只读取图片尺寸
        BitmapFactory.decodeFile(realpath, options);
        //未压缩前的宽度
        int imgWidth = options.outWidth;
        //未压缩前的高度
        int imgHeight = options.outHeight;
        // Reset so the second decode returns the actual bitmap.
        options.inJustDecodeBounds = false;
        //计算压缩比例
        int be = 1;
        //如果宽度大的话根据宽度固定大小缩放
        if (imgWidth > 384 && imgWidth > imgHeight) {
            // Example: 4000x3000 gives (int)(4000/384) = 10. Portrait 3000x4000 gives
            // (int)(4000/768) = 5. A 500x500 square fits neither branch, so its factor stays 1.
            be = (int)(imgWidth / 384f);
        } else if (imgWidth <= imgHeight && imgHeight > 768) {
            //如果高度高的话根据高度固定大小缩放
            be = (int)(imgHeight / 768f);
        }
        //不足1，强制为1
        if (be <= 0)
            be = 1;
        //设置缩放比例
        options.inSampleSize = be;
        // 重新读入图片，注意这次options中的inJustDecodeBounds设置为false了。。
        Bitmap bitmap = BitmapFactory.decodeFile(realpath, options);

        //重新设置旋转角度，注意，这里如果是直接拍摄的，记得加上旋转角度
        return ImageDispose.rotaingImageView(degree, bitmap);
    }

    /**
     * 获取文件绝对路径
     */
    private String getRealPathFromURI(Uri srcPath) {
        // Reads the DATA column for the content URI and takes its first row. loadInBackground runs
        // synchronously on the calling thread. This is used only below API 19.
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, srcPath, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Only a RESULT_OK from the camera or the gallery is handled; cancels and other codes are
     * ignored. Both branches release the old bitmap, show the dialog and decode on a new thread.
     * The handler then starts the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PIC_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK){
                    try {
                        realpath = null;
                        if(detailBitmap !=null) {
                            if (!detailBitmap.isRecycled()) {
                                // The preview is cleared before recycling, so the ImageView never
                                // draws a recycled bitmap.
                                upload_proof_image.setImageBitmap(null);
                                detailBitmap.recycle();
                                detailBitmap = null;
                            }
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The same file the camera intent was told to write to.
                                realpath = Environment.getExternalStorageDirectory() + "/winebank/cache/image.jpg";
                                // 压缩一下图片
                                detailBitmap = getZoomBitmap(realpath);
                                // If the file cannot be decoded, the flow stops here without an
                                // upload.
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                                // Hands off to the main-thread handler, which calls savePic.
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }).start();
                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }
                }
                break;
            case PIC_FROM_LOCAL:
                if (resultCode == Activity.RESULT_OK){
                    try {
                        realpath = null;
                        if(detailBitmap !=null) {
                            if (!detailBitmap.isRecycled()) {
                                upload_proof_image.setImageBitmap(null);
                                detailBitmap.recycle();
                                detailBitmap = null;
                            }
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        // The path is resolved on the main thread before the worker starts, so the
                        // thread only decodes.
                        Uri uri = data.getData();
                        if (Build.VERSION.SDK_INT >= 19) {
                            //4.4及以上系统使用这个方法处理图片
                            realpath = PathConvert.getImageAbsolutePath(this, uri);
                        } else {
                            //4.4以下系统使用这个方法处理图片
                            realpath = getRealPathFromURI(uri);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }).start();
                    } catch (Exception e){
                        showToast(String.valueOf(e));
                    }
                }
                break;
        }
    }

    /**
     * Centered short toast, used for the upload and submit results.
     */
    private void showToast(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //拍照
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA){
            // Repeats the camera launch that the click handler could not start without permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File savedir = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                if (!savedir.exists()) {
                    savedir.mkdirs();
                }
                //设置拍照后图片保存的位置
                i.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache", "image.jpg")));
                startActivityForResult(i, PIC_FROM_CAMERA);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        //图库
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent chooseFromAlbumIntent = new Intent (Intent.ACTION_GET_CONTENT);
                chooseFromAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooseFromAlbumIntent.setType("image/jpeg");
                startActivityForResult(chooseFromAlbumIntent, PIC_FROM_LOCAL);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, " 请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        // Passes the result on after both request codes are handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
