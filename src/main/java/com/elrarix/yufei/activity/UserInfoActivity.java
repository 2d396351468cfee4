/*
 * Lets the logged-in user edit their nickname, email and avatar, and opens the address and card
 * screens. init reads the cached UserInfo from the application, fills the fields and prepares a
 * camera-or-album popup. A picked image is decoded at reduced size on a worker thread into
 * detailBitmap, and the handler then shows it. Save either resends the stored face URL with the
 * edited fields, or uploads detailBitmap first and sends the URL the server returns. A successful
 * update closes the screen. Missing permissions are requested, and onRequestPermissionsResult
 * repeats the camera or album launch once they are granted.
 */
package com.elrarix.yufei.activity;

import android.Manifest;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.ret.UploadRet;
import com.elrarix.yufei.fragment.MineFragment3;
import com.elrarix.yufei.util.ImageDispose;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.PathConvert;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    /**
     * A title-bar text view that init turns into the Save action.
     */
    @ViewInject(R.id.handle)
    private TextView handle;

    @ViewInject(R.id.user_name)
    private EditText uname;
    @ViewInject(R.id.user_mobile)
    private TextView mobile;
    @ViewInject(R.id.user_email)
    private EditText email;
    @ViewInject(R.id.face)
    private ImageView face;//头像
    /**
     * Parent view that the popup is shown against, at its bottom.
     */
    @ViewInject(R.id.head_lin)
    private LinearLayout lin;//整个页面
    /**
     * Overlay made visible while the popup is open; the popup's dismiss listener or a tap on it
     * hides it again.
     */
    @ViewInject(R.id.cover)
    private View cover;

    /**
     * Cached profile from the application; its nickname, email and face are the fallbacks used
     * when saving.
     */
    private UserInfo userInfo;
    private ImageLoader imageLoader;
    private DisplayImageOptions options, option2;
    /**
     * User id sent with both the image upload and the profile update.
     */
    private int mid = 0;
    /**
     * One dialog is shared by image processing, upload and update; each of these paths dismisses
     * it when done.
     */
    private MyProgressDialog dialog;//对话框提示

    //-------------------拍照或从图库选择start-----------------------
    private static final int PIC_FROM_LOCAL = 1;//图库
    /**
     * Request codes that tell onActivityResult whether a result came from the album or the camera.
     */
    private static final int PIC_FROM_CAMERA = 2;//拍照
    /**
     * Popup content, inflated once in initPhotoOptions; popupWindow is built around it on first
     * use in showPopupWindow.
     */
    private View view;
    private PopupWindow popupWindow;//从哪上传头像，拍照或从图库
    /**
     * File path of the image being decoded; for the camera it is always the fixed cache file.
     */
    private String realpath;
    /**
     * Newly chosen avatar. A non-null value makes Save upload it. It is assigned on a worker
     * thread and read on the main thread by the handler.
     */
    private Bitmap detailBitmap;//详情图Bitmap

    //-------------------拍照或图库 end-----------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("个人信息");
        handle.setVisibility(View.VISIBLE);
        handle.setText("保存");
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a new picture, only the text fields and the existing face URL are sent.
                // An empty field falls back to the stored value, so it is not sent as an empty
                // string.
                if (detailBitmap == null) {//服务器上已有图片
                    String username = uname.getText().toString();
                    if (username.equals("") || username.equals(null)) {
                        username = userInfo.getNickname();
                    }
                    String emailAddr = email.getText().toString();
                    if (emailAddr.equals("") || emailAddr.equals(null)) {
                        emailAddr = userInfo.getEmail();
                    }
                    updatePicUrl(userInfo.getFace(), username, emailAddr);//更新头像地址
                } else {
                    savePic(detailBitmap);//上传图片
                }
            }
        });

        // With no cached profile the screen closes before any view is filled.
        userInfo = ((Myapplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            finish();
            return;
        }
        mid = userInfo.getId();

        imageLoader = ImageLoadWrap.getImageLoader(this);
        // Avatar options: the image is stretched to the view size and drawn with rounded corners
        // of radius 200.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))//圆角图片
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        option2 = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        // Must follow the creation of imageLoader and options, which fillData uses to load the
        // avatar.
        fillData();//填充数据

        // Builds the popup's content and listeners before any tap on the face can open it.
        initPhotoOptions();//拍照
        //点击背景
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                cover.setVisibility(View.GONE);
            }
        });

    }

    private void fillData() {
        // Reads the profile again from the application. A relative face path is rewritten to an
        // absolute URL on that object, so later getFace calls on it return the prefixed value.
        UserInfo userInfo = ((Myapplication) getApplication()).getUserInfo();
        if (userInfo == null) {
            return;
        }
        if (userInfo.getFace() != null && !"".equals(userInfo.getFace())) {
            if (!userInfo.getFace().contains("http://") && !userInfo.getFace().contains("https://")) {
                userInfo.setFace("http://api.shop.example" + userInfo.getFace());
            }
            imageLoader.displayImage(userInfo.getFace(), face, options);
        }
        // Display-name fallback order is nickname, then real name, then email. For example, an
        // empty nickname and a null real name show the email.
        String name = userInfo.getNickname();
        if (name == null || "".equals(name)) {
            name = userInfo.getRealname();
        }
        if (name == null || "".equals(name)) {
            name = userInfo.getEmail();
        }
        uname.setText(name);
        mobile.setText(userInfo.getMobile());
        email.setText(userInfo.getEmail());
    }


    /**
     * xUtils binds this method as the click handler for all three ids: the address and card rows
     * open their screens, and the face opens the picture-source popup.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.address_rel, R.id.card_rel, R.id.face})
    private void tosome(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.address_rel:
                intent.setClass(UserInfoActivity.this, AddressActivity2.class);
                startActivity(intent);
                break;
            case R.id.card_rel:
                intent.setClass(UserInfoActivity.this, CardActivity.class);
                startActivity(intent);
                break;
            case R.id.face://点击头像
                showPopupWindow();
                break;
        }
    }

    //-------------------------拍照start---------------------------

    /**
     * 初始化拍照或相册选择
     */
    private void initPhotoOptions() {
        // Inflated without a parent because the view becomes the popup's content.
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);//加载布局
        TextView fromCamera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView fromAlbum = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        //来自相机
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking a photo needs both storage and camera permission. The camera app is told
                // to write the full image to a fixed file in the cache folder. The PIC_FROM_CAMERA
                // result later reads that same file, so each new capture overwrites the last one.
                if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File cacheDir = new File(Environment
                            .getExternalStorageDirectory() + "/winebank/cache");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory()
                                    + "/winebank/cache",
                                    "image.jpg")));
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                } else {
                    //请求权限
                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.CAMERA
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
        //来自相册
        fromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing from the album needs only storage permission; the picker is limited to
                // openable JPEG content.
                if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ALBUM);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    startActivityForResult(intent, PIC_FROM_LOCAL);
                    popupWindow.dismiss();
                }
            }
        });
        //取消框
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 显示窗口，拍照或相册选择
     */
    private void showPopupWindow() {
        // The cover is shown before the popup. The popup is created only once and reused on later
        // taps.
        cover.setVisibility(View.VISIBLE);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background together with outside touchability lets a tap outside the
            // popup dismiss it.
            ColorDrawable colorDrawable = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(colorDrawable);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // Every dismissal path (cancel, a launched picker, or a tap outside) hides the cover
            // through this listener.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        popupWindow.showAtLocation(lin, Gravity.BOTTOM, 0, 0);//显示在哪个父布局里
    }

    /**
     * 上传头像保存start----------------------------------------
     * 参数：Bitmap
     * 0.先上传头像图片到服务器，返回图片地址
     * 1.压缩图片,小图片
     * 2.上传到服务器
     */
    private void savePic(Bitmap bitmap) {
        // Applies the same empty-field fallback as the Save handler. The results are copied into
        // finals so the upload callback can pass them on.
        String username = uname.getText().toString();
        if (username.equals("") || username.equals(null)) {
            username = userInfo.getNickname();
        }
        String emailAddr = email.getText().toString();
        if (emailAddr.equals("") || emailAddr.equals(null)) {
            emailAddr = userInfo.getEmail();
        }
        final String userName = username;
        final String userEmail = emailAddr;

        //压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at full quality into memory. The whole byte array is
        // sent as the multipart field "photo".
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //new ByteArrayInputStream(byte[])方法获得输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        RequestParams params = new RequestParams("http://api.shop.example/?api/uploadimage/YOUR_API_TOKEN/11/");
        params.addParameter("mid", mid);
        params.addParameter("no_water_mark", 1);//无水印
        params.addBodyParameter("photo", bais, "image/jpeg", "bbb.jpg");

        // The dialog stays up until onFinished, which runs after onSuccess. It therefore closes
        // while the updatePicUrl request started in onSuccess is still running.
        dialog.setMsg("上传图片中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet ret) {
                // A ret of 1 carries the stored file URL, which is then saved as the new face; any
                // other ret shows the server's message and makes no update.
                if (ret.getRet() == 1) {
                    //头像图片的地址
                    String faceUrl = ret.getFileurl();
                    updatePicUrl(faceUrl, userName, userEmail);//更新头像地址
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 更新头像地址，昵称等信息
     *
     * @param faceUrl
     */
    private void updatePicUrl(String faceUrl, String username, String emailAddr) {
        // Sends face, nickname and email together as GET query parameters; a ret of 1 closes the
        // screen after the server's message is shown.
        RequestParams params = new RequestParams("http://api.shop.example/?api/userupdateinfo/YOUR_API_TOKEN/11/");
        params.addParameter("mid", mid);
        params.addParameter("face", faceUrl);
        params.addParameter("nickname", username);
        params.addParameter("email", emailAddr);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A null parsed result shows a data-error toast; otherwise the server message is
                // shown whatever the ret.
                if (result == null) {
                    showToast("数据错误");
                    return;
                }
                showToast(result.getMsg());
                if (result.getRet() == 1) {
                    MineFragment3.newInstance();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("无法上传图片，请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 上传头像保存end----------------------------------------
     */

    /**
     * 获取指定Bitmap图片的缩放图（指定图片宽高），处理工具（ImageDispose）
     *
     * @param path
     * @return
     */
    private Bitmap getZoomBitmap(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode reads only the dimensions and builds no bitmap.
        opt.inJustDecodeBounds = true;
        int degree = ImageDispose.readPictureDegree(path);
        BitmapFactory.decodeFile(path, opt);
        int width = opt.outWidth;
        int height = opt.outHeight;

        opt.inJustDecodeBounds = false;
        int count = 1;
        // The sample size is chosen from the long side. For a 4000x3000 image, width / 384 gives
        // 10; the decoder rounds it down to a power of two, 8, and yields 500x375. For a 3000x4000
        // image, height / 768 gives 5, used as 4, which yields 750x1000.
        if (width > 384 && width > height) {
            count = (int) ((float) width / 384);
        } else if (width <= height && height > 768) {
            count = (int) ((float) height / 768);
        }

        opt.inSampleSize = count > 1 ? count : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);//路径获得图片
        // The rotation read from the file before decoding is applied with
        // ImageDispose.rotaingImageView.
        bitmap = ImageDispose.rotaingImageView(degree, bitmap);//旋转

        return bitmap;
    }

    //获取上传图片地址
    private String getRealPathFromURI(Uri contentUri) {
        // Used below API 19. loadInBackground runs the query on the calling thread, and the path
        // is read from the DATA column of the first row.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Both branches first detach and recycle the previous bitmap, clearing the ImageView first
        // so it never draws a recycled bitmap. They then show the dialog and decode on a new
        // thread, so a large file does not block the UI.
        switch (requestCode) {
            // 图库
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            face.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();

                        Uri uri = data.getData();
                        //判断SDK版本是不是4.4以上
                        if (Build.VERSION.SDK_INT >= 19) {
                            //如果是，调用这个方法转换
                            realpath = PathConvert.getImageAbsolutePath(this, uri);
                        } else {
                            realpath = getRealPathFromURI(uri);//uri转真实地址
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                } else {
                                    Message message = new Message();
                                    message.what = 1;
                                    // A message with what = 1 tells the handler on the main thread
                                    // that detailBitmap is ready to display.
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }
                }
                break;
            // 拍照
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            face.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This is the same file the camera intent was given as
                                // EXTRA_OUTPUT.
                                realpath = Environment.getExternalStorageDirectory().toString() + "/winebank/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                } else {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, and it touches views there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (detailBitmap != null) {
                    face.setImageBitmap(detailBitmap);
                    dialog.dismiss();
                }
            }

        }
    };

    /**
     * Short toast centred on the screen, used for upload and update results.
     */
    private void showToast(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Request codes matched in onRequestPermissionsResult; they are kept apart from the picture
     * request codes.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {


        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Both results must be granted; checking for more than one entry also covers an
            // interrupted request that returns empty arrays. On success the camera launch is
            // repeated exactly as in the popup listener.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File cacheDir = new File(Environment
                        .getExternalStorageDirectory() + "/winebank/cache");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory()
                                + "/winebank/cache",
                                "image.jpg")));

                startActivityForResult(intent, PIC_FROM_CAMERA);
                popupWindow.dismiss();

            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
            // On grant, the album picker launch is repeated; an empty or denied result shows a
            // toast instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                startActivityForResult(intent, PIC_FROM_LOCAL);

                popupWindow.dismiss();
            } else {
                Toast.makeText(this, " 请打开权限", Toast.LENGTH_SHORT).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
