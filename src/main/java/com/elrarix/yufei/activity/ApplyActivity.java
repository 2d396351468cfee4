/*
 * Runs the qualification form: the user picks a business licence photo from the camera or the
 * gallery and a province, city and county, then the form sends them to the server. Three chained
 * GET requests fill the three area lists, and each tap clears the levels below it and loads the
 * next level. A photo result is decoded at reduced size on a worker thread, then handed to the
 * main thread through the handler, which shows it. On submit, savePic uploads the bitmap as JPEG,
 * and on success updatePicUrl sends the returned file URL with the three area ids.
 */
package com.elrarix.yufei.activity;

import android.Manifest;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.AreaAdapter;
import com.elrarix.yufei.bean.Area;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.ret.CityRet;
import com.elrarix.yufei.bean.ret.CountryRet;
import com.elrarix.yufei.bean.ret.ProvinceRet;
import com.elrarix.yufei.bean.ret.UploadRet;
import com.elrarix.yufei.util.ImageDispose;
import com.elrarix.yufei.util.MediaFileUtil;
import com.elrarix.yufei.util.PathConvert;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from this annotation and each ViewInject field is bound to a view in it; init
 * dereferences these views, so they must be injected by the time onCreate runs.
 */
@ContentView(R.layout.activity_apply)
public class ApplyActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.apply_img)
    private ImageView imgview;

    /**
     * Panel holding the province, city and county lists; it is shown and hidden together with
     * cover.
     */
    @ViewInject(R.id.fenxiao_list_area)
    private LinearLayout linear_area;
    /**
     * Anchor view for the photo popup; showPopupWindow uses only its window, because the popup is
     * placed by gravity at the bottom.
     */
    @ViewInject(R.id.showlin)
    private LinearLayout linear_headpic;

    //省市县选择
    @ViewInject(R.id.fenxiao_list_province)
    private ListView provinceList;
    /**
     * Each adapter starts with an empty list; the matching request callback replaces its contents
     * when the server answers.
     */
    private AreaAdapter provinceAdapter;
    @ViewInject(R.id.fenxiao_list_city)
    private ListView cityList;
    private AreaAdapter cityAdapter;
    @ViewInject(R.id.fenxiao_list_county)
    private ListView countyList;
    private AreaAdapter countyAdapter;

    @ViewInject(R.id.buss_area)
    private RelativeLayout area_rel;
    @ViewInject(R.id.area)
    private TextView tvarea;

    /**
     * Dimming overlay shared by the area panel and the photo popup; whichever of them is shown
     * also makes it visible.
     */
    @ViewInject(R.id.mod_cover)
    private View cover;
    @ViewInject(R.id.text2)
    private TextView text2;

    /**
     * Selected area ids; 0 means nothing is chosen at that level, and the submit check refuses any
     * 0.
     */
    private int provinceId;
    private int cityId;
    private int countyId;
    /**
     * Names of the selected areas, used only to build the text shown in tvarea.
     */
    private String province;
    private String city;
    private String county;

    /**
     * Member id taken from the launching intent and sent with the upload and the final submission.
     */
    private int mid = 0;
    private String detail_address;
    private String bus_num;

    private PopupWindow popupWindow;
    private MyProgressDialog dialog;

    /**
     * The decoded licence photo; a worker thread writes it and the main thread shows it and
     * uploads it, and a new pick recycles the old one.
     */
    private Bitmap detailBitmap;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int PIC_FROM_LOCAL = 1;
    private static final int PIC_FROM_CAMERA = 2;
    /**
     * Popup content, inflated once by initPhotoOptions; showPopupWindow wraps this same view, so
     * initPhotoOptions must run first.
     */
    private View view;
    /**
     * File path of the picked or captured image, set before the worker thread reads it in
     * getZoomBitmap.
     */
    private String realpath;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views; the worker threads post what = 1 once detailBitmap is ready.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //显示压缩后的图片
                    if (detailBitmap != null) {
                        // The null check skips a bitmap that was cleared in the meantime; in that
                        // case the progress dialog stays up.
                        imgview.setImageBitmap(detailBitmap);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup happens in init after super.onCreate, when the injected views are available.
        init();
    }

    private void init() {
        title.setText("提交资质");
        handle.setText("提交");
        handle.setVisibility(View.VISIBLE);
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        // Span ends are exclusive. In this text 8–11 is "JPG", 12–16 "JPGE", 17–20 "PNG" and 27–29
        // "5M", and these are drawn in red, while 0–7 covers the leading number and label in dark
        // grey.
        SpannableStringBuilder spanString = new SpannableStringBuilder("2.营业执照支持JPG、JPGE、PNG格式，图片小于5M。");
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#363636")), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")), 8, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")), 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")), 17, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")), 27, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setText(spanString);

        // Without a member id the form cannot submit, so the user is told of the error and the
        // activity is closed.
        mid = getIntent().getIntExtra("mid", 0);
        if (mid == 0) {
            ToastUtil.showToast("参数错误", this);
            finish();
        }

        // Hides the photo popup and the overlay on a tap on the overlay; a second listener set
        // later in init replaces this one.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                cover.setVisibility(View.GONE);
            }
        });

        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出
                showPopupWindow();
            }
        });
        //初始化拍照操作窗口
        initPhotoOptions();


        //初始化
        ArrayList<Area> plist = new ArrayList<>();
        ArrayList<Area> clist = new ArrayList<>();
        ArrayList<Area> klist = new ArrayList<>();
        // All three lists share one item layout and adapter type and differ only in the data
        // loaded into them.
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, plist);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, clist);
        cityList.setAdapter(cityAdapter);
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, klist);
        countyList.setAdapter(countyAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Area areaInfo = (Area) adapterView.getAdapter().getItem(i);
                // Tapping the province already selected does nothing, so its city list is not
                // reloaded and the lower choices are kept.
                if (areaInfo.getId() == provinceId) return;
                // resetData is called before the tapped item is marked, so that item is the one
                // shown as selected.
                provinceAdapter.resetData();
                areaInfo.setSelected(true);
                provinceAdapter.notifyDataSetChanged();
                // Loads the cities asynchronously; cityAdapter is replaced when the reply arrives,
                // so the old cities stay visible until then.
                getcity(areaInfo.getId());
                province = areaInfo.getName();
                provinceId = areaInfo.getId();
                // A new province invalidates city and county, so both are reset to the unchosen
                // state (id 0) and the county list is emptied.
                city = null;
                county = null;
                cityId = 0;
                countyId = 0;
                countyAdapter.clear();
                countyAdapter.notifyDataSetChanged();

            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Area areaInfo = (Area) adapterView.getAdapter().getItem(i);
                // Same rule at city level: a repeat tap is ignored, otherwise the counties are
                // reloaded and the county choice is reset.
                if (cityId == areaInfo.getId()) return;
                cityAdapter.resetData();
                areaInfo.setSelected(true);
                cityAdapter.notifyDataSetChanged();
                getcountry(areaInfo.getId());
                city = areaInfo.getName();
                cityId = areaInfo.getId();
                county = null;
                countyId = 0;
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Area areaInfo = (Area) adapterView.getAdapter().getItem(i);
                if (countyId == areaInfo.getId()) return;
                countyAdapter.resetData();
                areaInfo.setSelected(true);
                countyAdapter.notifyDataSetChanged();
                countyId = areaInfo.getId();
                county = areaInfo.getName();
                // The label is built only when all three names are set. A level whose name equals
                // the one above it is left out, so province "A", city "A", county "B" gives "AB",
                // while "A", "C", "B" gives "ACB".
                if (province == null) return;
                String address = "" + province;

                if (city == null) return;
                if (!city.equals(province)) address = address + city;
                if (county == null) return;
                if (!county.equals(city)) address = address  + county;
                // Choosing a county completes the selection, so the label is updated and the panel
                // and overlay close.
                tvarea.setText(address);
                cover.setVisibility(View.GONE);
                linear_area.setVisibility(View.GONE);
            }
        });
        // This replaces the earlier cover listener, so from here on a tap on the overlay closes
        // the area panel and hides the overlay.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_area.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        // The province list is requested last, after its adapter has been attached, because the
        // callback writes straight into provinceAdapter.
        getprovince();
    }


    /**
     * Opens the area panel from either of the two bound views; the panel stays open until a county
     * is picked or the overlay is tapped.
     */
    @Event(value = {R.id.buss_area, R.id.show_area},
            type = View.OnClickListener.class)
    private void show(View v) {
        cover.setVisibility(View.VISIBLE);
        linear_area.setVisibility(View.VISIBLE);
    }


    /**
     * Handles the back arrow and the submit button in the title bar.
     */
    @Event(value = {R.id.a_back, R.id.handle},
            type = View.OnClickListener.class)
    private void dosome(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.handle:
                //提交
                if (detailBitmap == null) {
                    ToastUtil.showToast("请上传营业执照", this);
                    return;
                }
                if (provinceId == 0 || cityId == 0 || countyId == 0) {
                    ToastUtil.showToast("请选择经营所在地", this);
                    return;
                }
                // Only the photo upload starts here; the area ids are sent later, by updatePicUrl,
                // once the upload succeeds.
                savePic(detailBitmap);
                break;
        }
    }

    /**
     * 初始化拍照窗口
     */
    private void initPhotoOptions() {
        // Inflated with no parent, because the view becomes the content of a PopupWindow instead
        // of being attached to the layout.
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        TextView camera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capturing to a file needs both storage write and camera permission; if either is
                // missing, both are requested under code 6 and onRequestPermissionsResult starts
                // the camera.
                if (ContextCompat.checkSelfPermission(ApplyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ApplyActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes to a fixed file in this folder, so the folder is
                    // created first if it is absent.
                    File f = new File(Environment.getExternalStorageDirectory()
                            + "/winebank/cache");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    // EXTRA_OUTPUT makes the camera app save the full image to this path instead
                    // of returning a thumbnail; onActivityResult later reads the same path.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                            new File(Environment.getExternalStorageDirectory()
                                    + "/winebank/cache", "image.jpg")
                    ));
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                } else {
                    ActivityCompat.requestPermissions(ApplyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //权限判断
                if (ContextCompat.checkSelfPermission(ApplyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ALBUM);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker is limited to JPEG, and onActivityResult still checks the file
                    // type of the returned path.
                    intent.setType("image/jpeg");
                    startActivityForResult(intent, PIC_FROM_LOCAL);
                    popupWindow.dismiss();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 拍照选择菜单弹出窗口
     */
    private void showPopupWindow() {
        cover.setVisibility(View.VISIBLE);
        // The popup is built on first use and reused afterwards, so later calls only show it
        // again.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background drawable lets outside touches reach the popup so that a
            // touch outside dismisses it.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // Dismissing the popup by any route, including a touch outside it, also hides the
            // overlay.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        // Gravity BOTTOM with zero offsets places the popup at the bottom edge of the window that
        // holds linear_headpic.
        popupWindow.showAtLocation(linear_headpic, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 上传营业执照图片
     *
     * @param photo
     */
    private void savePic(final Bitmap photo) {
        // The bitmap is encoded at JPEG quality 100 into memory, and the bytes are wrapped in a
        // stream for the multipart body.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream in = new ByteArrayInputStream(baos.toByteArray());

        // Multipart POST carrying the member id and the image; the file name given here is the
        // name sent in the part header.
        RequestParams params = new RequestParams("http://api.example/?api/uploadimage/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        // Sent as 1 on every upload, along with mid.
        params.addParameter("no_water_mark", 1);
        params.addBodyParameter("photo", in, "image/jpeg", "bbb.jpg");
        dialog.setMsg("上传图片中...");
        dialog.show();
        // The progress dialog stays up during the upload and onFinished closes it, whether the
        // upload succeeded or failed.
        org.xutils.x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet uploadRet) {
                // ret 1 means the server stored the image and returned its address, which is
                // passed on as the second step; any other value shows the server's message.
                if (uploadRet.getRet() == 1) {
                    String picurl = uploadRet.getFileurl();
                    updatePicUrl(picurl);
                } else {
                    showToast(uploadRet.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dialog.dismiss();
                showToast("无法上传图片，请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 将图片地址上传至服务器
     *
     * @param picurl
     */
    private void updatePicUrl(String picurl) {

        // Second step: sends the uploaded image address with the member id and the three area ids
        // as GET parameters.
        RequestParams params = new RequestParams("http://api.example/?api/usersubmitqualifications/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("pic", picurl);
        params.addParameter("province",provinceId);
        params.addParameter("city",cityId);
        params.addParameter("country",countyId);
        // A null result shows a generic error; otherwise the server's message is always shown,
        // including on success.
        org.xutils.x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    showToast("数据错误");
                    return;
                }
                // On ret 1 the success screen is started and this activity finishes, so going back
                // from there skips the form.
                if (result.getRet() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(ApplyActivity.this, ApplySuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
                showToast(result.getMsg());
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure here happens after the image is already stored, and the user
                // sees the same message as for a failed upload.
                showToast("无法上传图片，请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //按比例缩小并旋转图片
    private Bitmap getZoomBitmap(String realpath) {
        // With inJustDecodeBounds set, the first decode reads only the size into outWidth and
        // outHeight and allocates no pixels.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true; // 先获取原大小
        // The rotation is read from the file first so that the scaled bitmap can be turned upright
        // at the end.
        int degree = ImageDispose.readPictureDegree(realpath);
        BitmapFactory.decodeFile(realpath, bitmapOptions);
        int originWidth = bitmapOptions.outWidth;
        int originHeight = bitmapOptions.outHeight;

        // Cleared so that the second decodeFile returns real pixels.
        bitmapOptions.inJustDecodeBounds = false;
        // 计算缩放比
        float scaleWidth = 384.0F;
        float scaleHeight = 768.0F;
        int scale = 1;
        // Landscape images are limited by width to 384 and others by height to 768. A 4000 × 3000
        // photo gives 4000 / 384 = 10.4, truncated to 10; a 3000 × 4000 photo gives 4000 / 768 =
        // 5. Images within both limits keep scale 1.
        if (originWidth > scaleWidth && originWidth > originHeight) {
            scale = (int) (originWidth / scaleWidth);
        } else if (originWidth <= originHeight && originHeight > scaleHeight) {
            scale = (int) (originHeight / scaleHeight);
        }
        // Truncation can give 1, or 0 when the size could not be read, and anything at or below 1
        // becomes 1, which means no downsampling.
        if (scale <= 1) {
            scale = 1;
        }
        bitmapOptions.inSampleSize = scale;
        // Android uses inSampleSize as a power of two and rounds the value down, so 10 decodes at
        // 1/8 and 5 at 1/4; the decoded result is then rotated by the degree read earlier.
        return ImageDispose.rotaingImageView(degree, BitmapFactory.decodeFile(realpath, bitmapOptions));
    }


    private String getRealPathFromURI(Uri contentUri) {
        // Older platforms resolve a content URI to a file path by querying the media DATA column
        // of the first row.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread and returns a cursor
        // that this method closes.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches first release the old bitmap, show the progress dialog, then decode on a
        // worker thread and post what = 1 to the handler.
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        // The ImageView is cleared before recycle so that it never draws a
                        // recycled bitmap.
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            imgview.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        // The returned URI is turned into a file path, because getZoomBitmap
                        // decodes from a path.
                        Uri uri = data.getData();
                        // API 19 and above use PathConvert, which handles document URIs; below
                        // that the media store query is enough.
                        if (Build.VERSION.SDK_INT >= 19) {
                            realpath = PathConvert.getImageAbsolutePath(this, uri);
                        } else {
                            // A path that is not an image type stops here, before any decoding
                            // thread starts.
                            realpath = getRealPathFromURI(uri);
                        }
                        //判断类型
                        if (!MediaFileUtil.isImageFileType(realpath)) {
                            ToastUtil.showToast("请选择图片上传", this);
                            dialog.dismiss();
                            return;
                        }
                        // Decoding runs off the main thread because a camera-sized file can be
                        // slow to read and scale.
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
                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }

                }
                break;
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            imgview.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The path is the same fixed file named in EXTRA_OUTPUT when the
                                // camera was started, since this result carries no URI.
                                realpath = Environment.getExternalStorageDirectory()
                                        + "/winebank/cache/image.jpg";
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
     * Local toast placed at the centre of the screen; request callbacks use this, while other
     * paths use ToastUtil.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Request codes for the two permission prompts: 6 for the camera, which asks for two
     * permissions, and 7 for the gallery, which asks for one.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;

    //权限申请结果：6 为拍照，7 为相册
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Results follow the order of the requested array, which was camera then storage, so
            // both of the first two entries must be granted; a cancelled prompt can return an
            // empty array, which the length check rejects.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(Environment.getExternalStorageDirectory()
                        + "/winebank/cache");
                if (!f.exists()) {
                    f.mkdirs();
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        new File(Environment.getExternalStorageDirectory()
                                + "/winebank/cache", "image.jpg")
                ));
                startActivityForResult(intent, PIC_FROM_CAMERA);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
            // After the grant the same picker intent as in the album click handler is launched.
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
        // Passed on to the superclass after both codes have been handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    //获取省列表
    private void getprovince() {
        // Called once from init; it fills the first column, and every later list load comes from a
        // tap.
        RequestParams params = new RequestParams("http://api.example/?api/getprovince/YOUR_API_KEY/11/");
        org.xutils.x.http().get(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet provinceRet) {
                if (provinceRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                    return;
                }
                // ret 0 shows a network message; ret 1 replaces the list, and any other value is
                // ignored with no feedback.
                if (provinceRet.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                } else if (provinceRet.getRet() == 1) {
                    // The list is cleared before adding, so a repeated load does not duplicate
                    // rows.
                    provinceAdapter.clear();
                    provinceAdapter.addAll(provinceRet.getProvince());
                    provinceAdapter.notifyDataSetChanged();
                }
            }

            // Network errors on the area requests are ignored, so the list simply stays as it was.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取市列表
    private void getcity(int id) {
        // Loads the cities of the given province id into cityAdapter, with the same ret handling
        // as getprovince.
        RequestParams params = new RequestParams("http://api.example/?api/getcitybyprovince/YOUR_API_KEY/11/");
        params.addParameter("id", id);
        org.xutils.x.http().get(params, new Callback.CommonCallback<CityRet>() {
            @Override
            public void onSuccess(CityRet cityRet) {
                if (cityRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                    return;
                }
                if (cityRet.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                } else if (cityRet.getRet() == 1) {
                    cityAdapter.clear();
                    cityAdapter.addAll(cityRet.getCitys());
                    cityAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取县列表
    private void getcountry(int id) {
        // Loads the counties of the given city id into countyAdapter; the server names this level
        // "country" in the path, in the bean and in the submit parameter.
        RequestParams params = new RequestParams("http://api.example/?api/getcountrybycity/YOUR_API_KEY/11/");
        params.addParameter("id", id);
        org.xutils.x.http().get(params, new Callback.CommonCallback<CountryRet>() {
            @Override
            public void onSuccess(CountryRet countryRet) {
                if (countryRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                    return;
                }
                if (countryRet.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                } else if (countryRet.getRet() == 1) {
                    countyAdapter.clear();
                    countyAdapter.addAll(countryRet.getCountry());
                    countyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
