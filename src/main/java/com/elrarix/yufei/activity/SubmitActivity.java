/*
 * Runs the order confirmation screen: it takes comma-separated product ids, matching quantities
 * and a price from the starting intent, checks them, and requires a logged-in user. Loading is a
 * chain of xUtils requests. The user's default address is fetched first, and only when that
 * succeeds is the product list fetched, with the progress dialog opened by the first request and
 * closed by the second. The shared fields mid, aid and products feed the submit button, which
 * posts the items as a JSON array and opens the payment screen on success. Choosing another
 * address through the address picker replaces aid and the shown address.
 */
package com.elrarix.yufei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.SProductAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Address;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.AddressRet;
import com.elrarix.yufei.bean.ret.FreightRet;
import com.elrarix.yufei.bean.ret.ProductsRet;
import com.elrarix.yufei.bean.ret.SubmitRet;
import com.elrarix.yufei.bean.ret.UploadRet;
import com.elrarix.yufei.util.DoubleTrans;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.elrarix.yufei.widget.NoScrollListView;
import com.necer.ndialog.NDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_submit)
public class SubmitActivity extends BaseActivity {


    @ViewInject(R.id.invoice)
    private Switch invoice; //开关
    /**
     * Member id of the logged-in user, set in init and sent with the address and order requests;
     * it stays 0 if init exits early.
     */
    private int mid = 0;
    /**
     * Comma-separated product ids and quantities, matched by position, e.g. pids "12,7" with nums
     * "2,1" means two of product 12 and one of product 7.
     */
    private String pids = "";
    private String nums = "";
    private double offlinefee;
    private double onlinefee;
    private double totalfreight; //总运费
    /**
     * Total shown at the bottom: the intent's price, multiplied by the quantity when the intent's
     * type is above 0.
     */
    private Double price;
    @ViewInject(R.id.remark)
    private EditText remark;
    @ViewInject(R.id.go_pay_text)
    private TextView go_pay_text;
    @ViewInject(R.id.submit_view)
    private View submit_view;
    @ViewInject(R.id.goodlist)
    private NoScrollListView goodnoview;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    //收货地址
    @ViewInject(R.id.consign_name)
    private TextView name;

    @ViewInject(R.id.consign_mobile)
    private TextView mobile;

    @ViewInject(R.id.detail_address)
    private TextView daddress;
    private SProductAdapter adapter;
    @ViewInject(R.id.total_price)
    private TextView total_price;
    @ViewInject(R.id.submit_all)
    private RelativeLayout submit_all;
    @ViewInject(R.id.go_pay)
    private ImageView gopay;
    /**
     * Replaced by the server's list in getproductlist, with each item carrying its quantity; while
     * it is empty, submitorder refuses to send.
     */
    List<Goods> products = new ArrayList<>();
    private MyProgressDialog dialog;
    /**
     * Address id sent as addressid with the order; set from the default address, or from the
     * picker result in onActivityResult.
     */
    private int aid;
    /**
     * Filled once in init with pid-num pairs joined by commas, e.g. "12-2,7-1" for the example
     * above; getfreight builds its own separate buffer and leaves this one untouched.
     */
    StringBuffer stringBuffer = new StringBuffer();
    /**
     * Set by getfreight's reply: 1 when the items can be shipped, 3 when some of them cannot.
     */
    private int flag = 0;
    /**
     * Created lazily by showPopupWindow and reset to null by its OK button.
     */
    private PopupWindow popupWindow;
    private View view;
    /**
     * Agreement text stored by content() when the server answers with ret 1.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("提交订单");
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // All three extras are needed; a missing price reads as 0 and a missing id or quantity
        // string reads as null, and both cases are caught below.
        Intent intent = getIntent();
        pids = intent.getStringExtra("pids");
        nums = intent.getStringExtra("nums");
        price = intent.getDoubleExtra("price", 0);
        int type = intent.getIntExtra("type", 0);//大于0时单价乘以数量
        // finish() only schedules the close, so the return is needed to stop init from going on
        // with bad data.
        if (price <= 0) {
            ToastUtil.showToast("貌似出现了一些问题~", this);
            finish();
            return;
        }
        if (pids == null || nums == null || pids.equals("") || nums.equals("")) {
            ToastUtil.showToast("貌似出现了一些问题~", this);
            finish();
            return;
        }
        // Integer.valueOf parses the whole nums string, so this branch needs a single quantity,
        // e.g. price 30.5 with nums "3" gives 91.5; a list like "2,1" throws NumberFormatException
        // here.
        if (type > 0) {
            price = price * Integer.valueOf(nums);
        }
        total_price.setText("￥" + DoubleTrans.trans(price));
        Myapplication application = (Myapplication) getApplication();
        User user = application.getLoginUser();
        // Without a logged-in user there is no mid to send, so the screen hands over to
        // LoginActivity and closes.
        if (user == null)

        {
            Intent intent1 = new Intent();
            intent1.setClass(this, LoginActivity.class);
            startActivity(intent1);
            finish();
            return;
        }
        mid = user.getMid();
        List<Goods> list = new ArrayList<>();
        // The adapter starts empty and is filled by getproductlist once the server returns product
        // details.
        adapter = new SProductAdapter(this, R.layout.item_submit_layout, list);
        goodnoview.setAdapter(adapter);
        String[] pidParts = pids.split(",");
        String[] numParts = nums.split(",");
        // Ids and quantities are matched by index everywhere after this, so unequal counts close
        // the screen before any request is made.
        if (pidParts.length != numParts.length) {
            ToastUtil.showToast("数据有错误", this);
            finish();
            return;
        }
        // The first pair gets no leading comma, so two pairs become e.g. "12-2,7-1".
        for (int i = 0; i < pidParts.length; i++) {
            if (i == 0) {
                stringBuffer.append(pidParts[i] + "-" + numParts[i]);
            } else {
                stringBuffer.append("," + pidParts[i] + "-" + numParts[i]);
            }
        }
        // Starts the load chain; the product list is requested only from this call's success path.
        getdefaultaddress();
    }

    /**
     * Fetches the default address for mid with a GET, showing the progress dialog first. The ret
     * field picks the outcome. 0 shows the server's message and closes, and -1 sends the user to
     * AddAddressActivity with from=2 and closes. 1 fills in the address and requests the products,
     * and a null result also closes.
     */
    private void getdefaultaddress() {
        String url = "http://api.shop.example/?api/getuserdefaultaddress/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        dialog.setMsg("加载中...");
        dialog.show();
        params.addParameter("mid", mid);

        x.http().get(params, new CommonCallback<AddressRet>() {
            @Override
            public void onSuccess(AddressRet result) {
                if (result == null) {
                    ToastUtil.showToast("网路连接失败，请稍后再试", SubmitActivity.this);
                    finish();
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SubmitActivity.this);
                    finish();
                } else if (result.getRet() == -1) {
                    ToastUtil.showToast("用户无收货地址，请添加", SubmitActivity.this);
                    Intent intent = new Intent();
                    intent.setClass(SubmitActivity.this, AddAddressActivity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                    finish();
                } else if (result.getRet() == 1) {
                    // The address id is kept for the order request; picking another address later
                    // overwrites it.
                    aid = result.getDefaultaddress().getId();
                    Address defaultaddress = result.getDefaultaddress();
                    name.setText(defaultaddress.getName());
                    mobile.setText(defaultaddress.getMobile());
                    // Only the street name is guarded, so a missing street adds nothing instead of
                    // the text null; the parts are joined without separators.
                    String streeetname = "";
                    if (defaultaddress.getStreetname() != null) {
                        streeetname = defaultaddress.getStreetname();
                    }
                    daddress.setText(defaultaddress.getProname() + defaultaddress.getCityname() + defaultaddress.getCountryname() + streeetname + defaultaddress.getDetail_address());
                    //地址获取之后加载商品列表
                    getproductlist(pids, nums);
                }
            }

            // A network failure closes the screen, and onFinished then dismisses the dialog
            // because isFinishing() is true.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网路连接失败，请稍后再试", SubmitActivity.this);
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Unless the screen closes, the product list's request takes the dialog down.
                if (isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Posts an items string and an address id to the freight check and reacts to ret. 0 shows the
     * message and closes, and 1 sets flag to 1. 3 sets flag to 3 and lists the blocked products in
     * an NDialog, while 2 shows a modal AlertDialog titled with the server's message. The checks
     * are separate ifs, but each needs a different ret, so at most one applies.
     */
    private void getfreight(String info, int aid) {
        String url = "http://api.shop.example/?api/calculatefreight/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("info", info);
        params.addParameter("aid", aid);
        x.http().post(params, new CommonCallback<FreightRet>() {
            @Override
            public void onSuccess(FreightRet result) {
                if (result == null) {
                    ToastUtil.showToast("网路连接失败，请稍后再试", SubmitActivity.this);
                    finish();
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SubmitActivity.this);
                    finish();
                }
                if (result.getRet() == 1) {
                    //允许发货
                    flag = 1;
                }
                if (result.getRet() == 3) {
                    flag = 3;
                    // This local buffer shadows the field of the same name, so the pid-num string
                    // built in init is not changed.
                    StringBuffer stringBuffer = new StringBuffer();
                    // Each blocked product name goes on its own line, e.g. names A and B give
                    // "\nA\nB" before the closing text.
                    for (int i = 0; i < result.getErrorarr().size(); i++) {
                        stringBuffer.append("\n" + result.getErrorarr().get(i).getName());
                    }
                    NDialog nDialog = new NDialog(SubmitActivity.this);
                    nDialog.setTitle("您所进货的酒品存在无法发货至您所在地：")
                            .setTitleColor(Color.parseColor("#363636"))
                            .setTitleCenter(true)
                            .setTitleSize(13)
                            .setMessage(stringBuffer + "\n　\n请您重新提交订单或者重新选择地址\n")
                            .setMessageSize(13)
                            .setMessageCenter(true)
                            .setMessageColor(Color.parseColor("#363636"))
                            .setPositiveButtonText("我知道了")
                            .setPositiveTextColor(Color.parseColor("#ff0000"))
                            .setButtonCenter(true)
                            .setButtonSize(15)
                            .setNegativeButtonText("")
                            .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                @Override
                                public void onClick(int which) {

                                }
                            }).create(100).show();
                }
                // Unlike ret 3, this case leaves flag as it was.
                if (result.getRet() == 2) {
                    //不允许发货
                    AlertDialog.Builder builder = new AlertDialog.Builder(SubmitActivity.this);
                    //自定义标题
                    TextView textView = new TextView(SubmitActivity.this);
                    textView.setText(result.getMsg());
                    textView.setTextSize(16);
                    textView.setTextColor(Color.parseColor("#363636"));
                    builder.setCustomTitle(textView);
                    StringBuffer goodsNames = new StringBuffer();
                    for (int i = 0; i < result.getErrorarr().size(); i++) {
                        goodsNames.append("\n" + result.getErrorarr().get(i).getName());
                    }
                    builder.setMessage(goodsNames + "\n　\n请重新选择地址或重新提交订单\n");
                    // Back presses and outside taps do not close it; only the button does, and its
                    // empty listener leaves the default dismiss as the only effect.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Fetches product details for the comma-separated ids with a GET. On ret 1 the i-th returned
     * product gets the i-th quantity from nums. The server must therefore return the products in
     * the order of ids and no more of them than there are quantities, or split[i] runs past its
     * end. ret 0 only shows the message, ret -1 closes the screen, and a null result only shows a
     * network toast.
     */
    private void getproductlist(String ids, String nums) {
        // Split once here and read by the callback for the index-matched quantities.
        String[] split = nums.split(",");
        String url = "http://api.shop.example/?api/getmoreprobyids/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("ids", ids);
        x.http().get(params, new CommonCallback<ProductsRet>() {
            @Override
            public void onSuccess(ProductsRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SubmitActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SubmitActivity.this);
                } else if (result.getRet() == 1) {
                    products = result.getProductList();
                    for (int i = 0; i < products.size(); i++) {
                        products.get(i).setNum(Integer.valueOf(split[i]));
                    }
                    // Clearing first keeps a repeated load from showing the products twice.
                    adapter.clear();
                    adapter.addAll(products);
                    adapter.notifyDataSetChanged();
                } else if (result.getRet() == -1) {
                    ToastUtil.showToast("没有产品数据", SubmitActivity.this);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Closes the dialog that getdefaultaddress opened, whatever the outcome of this
            // request.
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the address list with type=2 under request code 1; onActivityResult only acts on that
     * code.
     */
    @Event(value = R.id.add_address, type = View.OnClickListener.class)
    private void goaddress(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AddressActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds the order from products and posts it with mid, aid and the trimmed remark.
     * is_invoice=1 is added only when the invoice switch is on; otherwise the parameter is left
     * out. No progress dialog is shown here. ret 1 opens GoPayActivity with the order number as
     * code and the total as fee while this screen stays open; ret 2 and 3 list the products that
     * cannot be shipped.
     */
    @Event(value = R.id.to_pay, type = View.OnClickListener.class)
    private void submitorder(View view) throws JSONException {
        // products is empty until getproductlist succeeds, so an early tap is stopped here.
        if (products.size() <= 0) {
            ToastUtil.showToast("无产品数据", this);
            return;
        }
        final String remarkText = remark.getText().toString().trim();
        List<Sim> list = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            Sim sim = new Sim();
            sim.setPid(products.get(i).getPid());
            sim.setNum(products.get(i).getNum());
            list.add(sim);
        }
        // For the example items this gives [{"pid":12,"num":2},{"pid":7,"num":1}], which is sent
        // as the pros parameter.
        JSONArray json = new JSONArray();
        JSONObject item = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("pid", list.get(i).getPid());
            obj.put("num", list.get(i).getNum());
            json.put(obj);
        }
        final String pros = json.toString();
        String url = "http://api.shop.example/?api/submitOrder/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        if (invoice.isChecked()) {
            params.addParameter("is_invoice", 1);
        }
        params.addParameter("pros", pros);
        params.addParameter("mid", mid);
        params.addParameter("addressid", aid);
        params.addParameter("remark", remarkText);

        x.http().post(params, new CommonCallback<SubmitRet>() {
            @Override
            public void onSuccess(SubmitRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SubmitActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SubmitActivity.this);
                } else if (result.getRet() == 1) {
                    String total_fee = result.getTotal_fee();
                    String order_no = result.getOrder_no();
                    Intent intent = new Intent();
                    intent.setClass(SubmitActivity.this, GoPayActivity.class);
                    intent.putExtra("code", order_no);
                    intent.putExtra("fee", total_fee);
                    startActivity(intent);
                } else if (result.getRet() == 2) {
                    //不允许发货
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SubmitActivity.this);
                    //自定义标题
                    TextView textView = new TextView(SubmitActivity.this);
                    textView.setText(result.getMsg());
                    textView.setTextSize(16);
                    textView.setTextColor(Color.parseColor("#363636"));
                    builder.setCustomTitle(textView);
                    StringBuffer goodsNames = new StringBuffer();
                    for (int i = 0; i < result.getErrorarr().size(); i++) {
                        goodsNames.append("\n" + result.getErrorarr().get(i).getName());
                    }
                    // Unlike the freight check's ret 2 dialog, this message holds only the product
                    // names, with no closing instruction.
                    builder.setMessage(goodsNames + "\n");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                } else if (result.getRet() == 3) {
                    StringBuffer goodsNames = new StringBuffer();
                    for (int i = 0; i < result.getErrorarr().size(); i++) {
                        goodsNames.append("\n" + result.getErrorarr().get(i).getName());
                    }
                    NDialog nDialog = new NDialog(SubmitActivity.this);
                    nDialog.setTitle("您所进货的酒品存在无法发货至您所在地：")
                            .setTitleColor(Color.parseColor("#363636"))
                            .setTitleCenter(true)
                            .setTitleSize(13)
                            .setMessage(goodsNames + "\n　\n请您重新提交订单或者重新选择地址\n")
                            .setMessageSize(13)
                            .setMessageCenter(true)
                            .setMessageColor(Color.parseColor("#363636"))
                            .setPositiveButtonText("我知道了")
                            .setPositiveTextColor(Color.parseColor("#ff0000"))
                            .setButtonCenter(true)
                            .setButtonSize(15)
                            .setNegativeButtonText("")
                            .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                @Override
                                public void onClick(int which) {

                                }
                            }).create(100).show();
                }
            }

            // On failure the screen stays open, so the user can tap submit again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", SubmitActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //提交订单的产品项
    public class Sim implements Serializable {


        /**
         * Holds one product id and quantity copied from products before submitorder turns it into
         * a JSON object with keys pid and num.
         */
        public int pid;
        public int num;

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * Handles the address picker started by goaddress. The extras name, mobile, detail and id
     * replace the shown address and aid. An id of 0 brings a toast, yet aid stays 0 and the labels
     * are still updated. Other request codes or a cancelled pick leave everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String nameText = data.getStringExtra("name");
            String mobileText = data.getStringExtra("mobile");
            String detailText = data.getStringExtra("detail");
            aid = data.getIntExtra("id", 0);
            if (aid == 0) {
                ToastUtil.showToast("参数错误", this);
            }
            name.setText(nameText);
            mobile.setText(mobileText);
            daddress.setText(detailText);
        }
    }

    /**
     * Shows the help layout in a focusable popup centered over submit_all, with submit_view made
     * visible behind it as an overlay. The layout is inflated on every call, but the window is
     * only built while popupWindow is null.
     */
    private void showPopupWindow() {
        submit_view.setVisibility(View.VISIBLE);
        view = LayoutInflater.from(SubmitActivity.this).inflate(R.layout.help, null);
        TextView btn_ok = (TextView) view.findViewById(R.id.line_pay_help_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nulling the field after dismissing makes the next call build a fresh window
                // around the newly inflated view.
                popupWindow.dismiss();
                popupWindow = null;
                submit_view.setVisibility(View.GONE);
            }
        });
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background is set together with setOutsideTouchable so that touches
            // outside the popup dismiss it.
            ColorDrawable drawable = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(drawable);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // Dismissals that skip the OK button, such as an outside touch, still hide the overlay
            // here.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    submit_view.setVisibility(View.GONE);
                }
            });
        }
        popupWindow.showAtLocation(submit_all, Gravity.CENTER, 0, 0);
    }

    /**
     * Posts to the agreement endpoint behind the progress dialog; ret 1 stores the returned text
     * in content, and any other ret shows the server's message.
     */
    private void content() {
        String url = "http://api.shop.example/?api/getofflineagreement/YOUR_API_KEY/11/";
        RequestParams requestParams = new RequestParams(url);
        dialog.setMsg("获取中...");
        dialog.show();
        x.http().post(requestParams, new CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet result) {
                if (result.getRet() == 1) {
                    content = result.getContent();
                } else {
                    ToastUtil.showToast(result.getMsg(), SubmitActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is closed here and again in onFinished, which runs after this
                // callback.
                dialog.dismiss();
                ToastUtil.showToast("无法上传图片，请检查网络连接", SubmitActivity.this);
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
}
