/*
 * Lets the user rate an ordered product with two star scores, a written review and up to eight
 * photos, then posts everything to the comment API. Photos come from the camera through
 * onActivityResult, or from AlbumsActivity through a broadcast handled by MyBroadcastReceiver.
 * Each photo is decoded at reduced size by getZoomBitmap, shown in the grid through
 * GridViewAdapter, compressed with Luban and sent by uploadImg. uploadImg stores each returned URL
 * in fileUrl, keyed by the same Bitmap object held in bitmaps, so deleting a thumbnail also drops
 * its URL before usercomments sends the remaining URLs. The add-image control must be clicked
 * before any photo is saved, because only that click creates gridViewAdapter.
 */
package com.elrarix.yufei.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.OrderProduct;
import com.elrarix.yufei.bean.ret.OrderssRet;
import com.elrarix.yufei.bean.ret.UploadRet;
import com.elrarix.yufei.util.ImageDispose;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.PathConvert;
import com.elrarix.yufei.util.PhotoUpImageItem;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_my_evaluate)
public class MyEvaluateActivity extends BaseActivity {

    @ViewInject(R.id.a_title) private TextView a_title;
    @ViewInject(R.id.evaluate_Release_all) private LinearLayout  evaluate_Release_all;
    @ViewInject(R.id.evaluate_Release_view) private View evaluate_Release_view;
    /**
     * Built once on the first showPopupWindow call and reused after that; view, by contrast, is
     * inflated again on every call.
     */
    private PopupWindow popupWindow;
    private View view;
    /**
     * 评价数
     */
    private  int scoreone=5;
    /**
     * Service score sent as servicestar; starts at 5 and is replaced by touches on xing_list2.
     */
    private int scoretwo=5;
    /**
     * 图片路径
     */
    private String realpath;
    private DisplayImageOptions options;
    /**
     * Request codes matched in onActivityResult; PIC_FROM_CAMERA is the only one this class passes
     * to startActivityForResult.
     */
    private static final int PIC_FROM_LOCAL = 1;
    private static final int PIC_FROM_CAMERA = 2;
    private static final int SOURCE_CODE = 3;
    private static final int REQUEST_CODE_SELECT_IMG = 1;
    /**
     * Passed to requestPermissions when the camera or album option finds a permission missing.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;
    /**
     * Bitmap文件
     */
    private Bitmap detailBitmap;
    /**
     * 定义最多选择的图片张数为9张
     */
    private static final int MAX_SELECT_COUNT = 9;
    private GridView evaluate_image_gridview;
    private GridViewAdapter gridViewAdapter;

    /**
     * 订单id
     */
    private String opid;

    /**
     * 接收订单详情的数据
     */
    private OrderProduct orderProduct;


    /**
     * Member id of the logged-in user, sent as the mid parameter of the comment request.
     */
    private int mid;

    /**
     * 待压缩上传的图片路径
     */
    private List<String> listImage = new ArrayList<>();
    /**
     * Maps each shown Bitmap instance to its uploaded URL; LinkedHashMap keeps insertion order,
     * which is the order uploads finished, and usercomments serialises the values in that order.
     */
    private Map<Bitmap,String> fileUrl =new LinkedHashMap<>();

    /**
     * 图片
     */
    List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * 图片加载
     */
    private ImageLoader imageLoader;
    /**
     * 加载框
     */
    private MyProgressDialog dialog;

    /**
     * 广播
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate uses a_title right after this call, so the annotated views must already be
        // bound when it returns.
        super.onCreate(savedInstanceState);
        a_title.setText("发布评价");

        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        // Allows every operation on the main thread without StrictMode penalties; the broadcast
        // receiver decodes bitmaps on the main thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elrarix.weikepaikehu.MY_PHOTO");
        myBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(myBroadcastReceiver, intentFilter);
        evaluate_image_gridview= (GridView) findViewById(R.id.evaluate_image_gridview);


        //获取订单id
        opid=getIntent().getStringExtra("opid");
        //获取订单传来的数据
        orderProduct= (OrderProduct) getIntent().getSerializableExtra("orderProduct");


        // Requires a logged-in user; getLoginUser returning null would throw here.
        mid=((Myapplication ) getApplication()).getLoginUser().getMid();
        imageLoader= ImageLoadWrap.getImageLoader(getApplicationContext());
        // These options are used only for the product picture in init; RGB_565 stores two bytes
        // per pixel instead of four.
        options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_back)//设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_back)//设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片缩放方式
                .build();//创建图片下载配置对象

        // init reads orderProduct, so the intent must carry the orderProduct extra or init throws.
        init();

    }
    /**
     * 展示图片选择框样式
     */
    private void showPopupWindow() {
        // A dim overlay that is shown for as long as the popup is visible; the dismiss listener
        // below hides it again.
        evaluate_Release_view.setVisibility(View.VISIBLE);
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        // The window is created only once, so on later calls it still shows the content view from
        // its first creation.
        if( popupWindow == null) {
            popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);//获取焦点
            // A transparent background together with outside-touchable lets a tap outside the
            // popup dismiss it.
            ColorDrawable dw = new ColorDrawable(0x00000000);//设置颜色为全透明
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);//点击外面消失
            popupWindow.update();
            // 消失时
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    evaluate_Release_view.setVisibility(View.GONE);
                    }
            });
        }
        popupWindow.showAtLocation(evaluate_Release_all, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 图片选项初始化
     */
    private void initPhotoOptions(){
        // Must run after showPopupWindow, since it reads the view that method just inflated.
        TextView fromCamera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView fromAlbum = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);


        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single | evaluates both checks; if either permission is missing, both are
                // requested, and this tap does not start the camera.
                if (ContextCompat.checkSelfPermission(MyEvaluateActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED|ContextCompat.checkSelfPermission(MyEvaluateActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyEvaluateActivity.this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to the fixed file image.jpg in this folder, so each
                    // capture overwrites the one before; the camera branch of onActivityResult
                    // reads the same path.
                    File file = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                    if(!file.exists()) {
                        file.mkdirs();
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/winebank/cache", "image.jpg")));
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                }
            }
        });

        fromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MyEvaluateActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyEvaluateActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_ALBUM);
                } else {
                    // Opened with startActivity rather than for a result; its selection returns
                    // through the broadcast handled by MyBroadcastReceiver.
                    Intent openAlbumIntent = new Intent(MyEvaluateActivity.this, AlbumsActivity.class);
                    startActivity(openAlbumIntent);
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
     * 根据Url获取绝对路径
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Used only below API 19. It reads the file-path column for the URI and assumes the cursor
        // has at least one row, since the result of moveToFirst is not checked.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null,
                null, null);
        // loadInBackground runs the query on the calling thread, so this returns synchronously.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Decodes the file at a reduced size and rotates it by its EXIF angle. Example: 4000x3000
     * landscape gives scale (int)(4000/384)=10; BitmapFactory rounds inSampleSize down to a power
     * of two, 8, so the result is 500x375. A 3000x4000 portrait gives (int)(4000/768)=5, rounded
     * to 4, giving 750x1000.
     */
    private Bitmap getZoomBitmap(String filePath){
        int zoomWidth = 384;
        int zoomHeight = 768;
        int bitmapWidth;
        int bitmapHeight;
        int scale = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();//创建BitmapFactory.Options对象。
        // The first pass reads only the image size, so no pixel memory is allocated before the
        // sample size is chosen.
        options.inJustDecodeBounds = true;//解析图片是声明只读取图片框大小
        // The angle is read from the original file before decoding, because the decoded bitmap
        // carries no EXIF data.
        int degree=ImageDispose.readPictureDegree(filePath);
        BitmapFactory.decodeFile(filePath, options);//将图片的基本信息解析到options中
        bitmapWidth = options.outWidth;//得到图片的宽
        bitmapHeight = options.outHeight;//得到图片的高
        options.inJustDecodeBounds = false;
        //计算缩放比例
        if(bitmapWidth >zoomWidth&& bitmapWidth >bitmapHeight){
            scale=(int) ((float) bitmapWidth/zoomWidth);
        }else if(bitmapWidth <= bitmapHeight && bitmapHeight >zoomHeight){
            scale=(int) ((float) bitmapHeight/zoomHeight);
        }
        options.inSampleSize =scale > 1 ? scale : 1;//设置图片缩放比例
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);//再次解析图片
        return ImageDispose.rotaingImageView(degree,bitmap);
    }

    /**
     * luban压缩多张图片
     */
    private void testLuban(List<String> mImgPath, final List<Bitmap> bitmaps) {
        Luban.with(this)
                .load(mImgPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        //上传图片路径
                        uploadImg(file, bitmaps.remove(0));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Removes the head even on failure, keeping the remaining bitmaps aligned
                        // with later files; the failed bitmap stays in the grid without a URL.
                        bitmaps.remove(0);
                    }
                })
                .launch();
    }

    /**
     * luban压缩单张图片
     */
    private void testLuban1(String image, final Bitmap bitmap) {
        Luban.with(this)
                .load(image)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        //上传图片路径
                        uploadImg(file, bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                })
                .launch();
    }

    /**
     * Posts one compressed file as multipart field file; each concurrent upload shows the same
     * dialog, and the first one to finish dismisses it.
     */
    private void uploadImg(File file, final Bitmap bitmap){
        dialog.setMsg("上传中...");
        dialog.show();
        RequestParams params = new RequestParams("http://shop.example/?api/uploadimg/API_KEY_PLACEHOLDER/11/");
            params.setMultipart(true);
            params.addBodyParameter("file", file);
            x.http().post(params, new Callback.CommonCallback<UploadRet>() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onSuccess(UploadRet result) {
                    if(result.getRet()==1){
                       String fileurl=result.getFileurl();
                        // A thumbnail deleted while its upload was running is no longer in
                        // bitmaps, so its URL is dropped instead of being sent with the comment.
                        if(bitmaps.contains(bitmap)){
                            fileUrl.put(bitmap,fileurl);
                        }
                    }else{
                        ToastUtil.showToast(result.getMsg(),MyEvaluateActivity.this);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dialog.dismiss();
                    ToastUtil.showToast("无法上传图片，请检查网络连接",MyEvaluateActivity.this);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the dialog closes whatever the
                    // outcome.
                    dialog.dismiss();
                }
            });
    }

    private void init() {
        // The picture is loaded only when it is a non-empty string; otherwise the image view keeps
        // whatever it showed before.
        if(!"".equals(orderProduct.getPicture())&&orderProduct.getPicture()!=null){
            imageLoader.displayImage(orderProduct.getPicture(),image,options);
        }
        text_pname.setText(orderProduct.getName());
        text_price.setText("￥"+orderProduct.getPrice());
        text_namber.setText("x"+orderProduct.getNum());


        final LinearLayout xing_list1= (LinearLayout) findViewById(R.id.xing_list1);
        final LinearLayout xing_list2= (LinearLayout) findViewById(R.id.xing_list2);

        // Inflates five star items into each row; the touch handlers split each row's width by its
        // child count, so both rows need equal-width items.
        for (int i=0;i<5;i++) {
            View views = LayoutInflater.from(this).inflate(R.layout.xing_list, null);
            xing_list1.addView(views);
        }
        for (int i=0;i<5;i++) {
            View views = LayoutInflater.from(this).inflate(R.layout.xing_list, null);
            xing_list2.addView(views);
        }

        xing_list2.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //控件的总宽度
                int totalWidth = xing_list2.getWidth();
                int countLayout = xing_list2.getChildCount();
                //每个View占据的宽度
                float itemWidth = totalWidth * 1.0f / countLayout;
                //触摸的坐标
                float eventX = event.getX(0);
                int countNum = (int) (eventX / itemWidth);
                scoretwo=countNum+1;

                for (int i = 0; i < countLayout; i++) {
                    View view = xing_list2.getChildAt(i);
                    ImageView iv = (ImageView)view.findViewById(R.id.xing_list);
                    //分情况
                    if (i <= countNum) {
                        //实心
                        iv.setImageResource(R.mipmap.hongxing);
                    } else {
                        //空心
                        iv.setImageResource(R.mipmap.huixing);
                    }
                }
                // Returning false leaves the event unconsumed, so unless the layout itself handles
                // ACTION_DOWN, later moves in the same gesture are not delivered here and only the
                // first touch sets the score.
                return false;
            }
        });
        // Same logic as the row above, writing scoreone instead of scoretwo.
        xing_list1.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //控件的总宽度
                int totalWidth = xing_list1.getWidth();
                int countLayout = xing_list1.getChildCount();
                //每个View占据的宽度
                float itemWidth = totalWidth * 1.0f / countLayout;
                //触摸的坐标
                float eventX = event.getX(0);
                int countNum = (int) (eventX / itemWidth);
               scoreone=countNum+1;

                for (int i = 0; i < countLayout; i++) {
                    View view = xing_list1.getChildAt(i);
                    ImageView iv = (ImageView)view.findViewById(R.id.xing_list);
                    //分情况
                    if (i <= countNum) {
                        //实心
                        iv.setImageResource(R.mipmap.hongxing);
                    } else {
                        //空心
                        iv.setImageResource(R.mipmap.huixing);
                    }
                }
                return false;
            }
        });
    }
    /**
     * xUtils binds these click handlers by id through reflection, so the method can stay private.
     */
    @Event({R.id.a_back,R.id.sure,R.id.evaluate_image})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.a_back:
                finish();
                break;
            case R.id.sure:
                usercomments();
                break;
            // Shows the popup, binds the buttons on its newly inflated view, and creates a fresh
            // adapter over bitmaps; the adapter is attached to the grid only when a photo is
            // added.
            case R.id.evaluate_image://点击添加图片
                showPopupWindow();
                initPhotoOptions();
                gridViewAdapter=new GridViewAdapter(MyEvaluateActivity.this,R.layout.add_img, (ArrayList<Bitmap>) bitmaps);
                break;
        }
    }

    /**
     * 照片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches decode on a worker thread and pass the result to handler with what=1,
        // since getZoomBitmap can take long on large photos.
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath=null;
                        // Only the field is cleared and the bitmap is not recycled; the same
                        // object may still be held in bitmaps and shown in the grid.
                        if(detailBitmap!=null&&!detailBitmap.isRecycled()){
                            detailBitmap = null;
                        }
                        System.gc();
                        Uri uri = data.getData();
                        // From API 19 the URI may point to a document provider, which PathConvert
                        // resolves; older versions query the media store.
                        if(Build.VERSION.SDK_INT >=19){
                            realpath= PathConvert.getImageAbsolutePath(this,uri);
                        }else{
                            realpath = getRealPathFromURI(uri);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                detailBitmap = getZoomBitmap(realpath);
                                if(detailBitmap == null){
                                    return;
                                }
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }).start();
                    } catch (Exception e) {
                        ToastUtil.showToast(String.valueOf(e), this);
                    }
                }
                break;
            // The photo is read from the fixed path given to the camera intent, because
            // EXTRA_OUTPUT was set and data carries no image.
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath=null;
                        if (detailBitmap != null) {
                            detailBitmap.isRecycled();
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                realpath=Environment.getExternalStorageDirectory()+"/winebank/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if(detailBitmap == null){
                                    // When decoding fails the handler never runs, so the dialog is
                                    // closed here instead.
                                    dialog.dismiss();
                                    return;
                                }
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }).start();
                    } catch (Exception e) {
                        ToastUtil.showToast(String.valueOf(e),this);
                    }
                }
                break;
        }
    }
    /**
     * 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, the keyboard is hidden when the touch lands outside the focused
        // EditText; the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the EditText's window bounds; dispatchTouchEvent coordinates
     * are also window-relative. Example: a field at (20,300) sized 400x100 counts as touched only
     * when 20<x<420 and 300<y<400, so a touch exactly on the edge returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread, where save can safely touch the grid.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(detailBitmap != null){
                    save(detailBitmap);
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * Adds the photo only while fewer than 8 are shown; beyond that it is silently skipped.
     * Compression starts before the add, using realpath, so realpath must still hold this photo's
     * path.
     */
    private void save(Bitmap bm) {
        if(bitmaps.size()<8){
            testLuban1(realpath, bm);
            bitmaps.add(bm);
            // Setting the adapter here attaches it on the first add; gridViewAdapter must already
            // exist from the add-image click.
            evaluate_image_gridview.setAdapter(gridViewAdapter);
            gridViewAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The list passed in is the activity's bitmaps list, so the adapter and the activity share one
     * backing list.
     */
    class GridViewAdapter extends ArrayAdapter<Bitmap>{
        private Context context;
        private int resource;
        private ArrayList<Bitmap> objects;
        public GridViewAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<Bitmap> objects) {
            super(context, resource, objects);
            this.context=context;
            this.resource=resource;
            this.objects=objects;
        }

        @Override
        public View getView(final int position,  View convertView,  ViewGroup parent) {
            Bitmap bitmap = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.pingjia_image);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setImageBitmap(bitmap);

            // The listener is rebound on every getView, so position always matches the row being
            // shown. Removing from bitmaps also removes the item from the adapter, and the removed
            // Bitmap is the key that drops its URL.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileUrl.remove(bitmaps.remove(position));
                    gridViewAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
        class ViewHolder{
            ImageView image;
            ImageView delete;
        }
    }

    /**
     * Receives the album selection. Decoding happens in onReceive on the main thread, then the new
     * batch is compressed and uploaded.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收选择的照片
            ArrayList<PhotoUpImageItem> selectIma = (ArrayList<PhotoUpImageItem>) intent.getSerializableExtra("selectIma");
            // Example: with 5 shown and 6 selected, count is 3, so only the first 3 selections are
            // taken; with 2 selected, both are taken.
            if( bitmaps.size()<8){
                //最多再添加的张数
                int count=8-bitmaps.size();
                if(selectIma.size()>count){
                    listImage.clear();
                    for(int i=0; i<count; i++) {
                        bitmaps.add(getZoomBitmap(selectIma.get(i).getImagePath()));
                        String image=selectIma.get(i).getImagePath();
                        listImage.add(image);
                    }
                }else{
                    listImage.clear();
                    for(int i=0; i<selectIma.size(); i++) {
                        bitmaps.add(getZoomBitmap(selectIma.get(i).getImagePath()));
                        String image=selectIma.get(i).getImagePath();
                        listImage.add(image);
                    }
                }
                // Since 8-count equals the size before this batch, the sublist holds only the
                // bitmaps just added, e.g. subList(5,8). It is copied so that testLuban's removals
                // do not change the grid's list.
                testLuban(listImage, new ArrayList<>(bitmaps.subList(8-count, bitmaps.size())));
                evaluate_image_gridview.setAdapter(gridViewAdapter);
                gridViewAdapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Injected like the fields at the top of the class; init and usercomments use them.
     */
    @ViewInject(R.id.image) private ImageView image;
    @ViewInject(R.id.text_pname) private TextView text_pname;
    @ViewInject(R.id.text_price) private TextView text_price;
    @ViewInject(R.id.text_namber) private TextView text_namber;
    @ViewInject(R.id.text) private EditText text;

    /**
     * 评价
     */
    private void usercomments(){
        String content=text.getText().toString().trim();
        if("".equals(content)){
            ToastUtil.showToast("请填写评价内容",this);
            return;
        }
        // Serialises the URLs in upload-completion order as a JSON array; with no finished uploads
        // this is an empty array.
        String  picture = JSON.toJSONString(fileUrl.values());
        RequestParams params=new RequestParams("http://shop.example/?api/usercomments/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid",mid);
        params.addParameter("opid",opid);
        params.addParameter("content",content);
        params.addParameter("logisticsstar",scoreone);
        params.addParameter("servicestar",scoretwo);
        params.addParameter("picture",picture);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(OrderssRet result) {
                // The result is null when the response could not be parsed, which is reported as a
                // connection failure.
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",MyEvaluateActivity.this);
                }else{
                    if(result.getRet()==1){
                        ToastUtil.showToast(result.getMsg(),MyEvaluateActivity.this);
                        finish();
                    }
                }
            }
        });
    }
}
