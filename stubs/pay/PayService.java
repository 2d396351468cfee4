// Stand-in for the online payment service (Alipay, WeChat Pay) that no registry here serves and
// that cannot be reached from here. pay(...) answers at once, on the caller's thread: unpaid, with
// a message saying why. Only tests may switch it to answer paid, through setPaid.
package pay;

import android.app.Activity;

public final class PayService {

    public static final int PAYTYPE_ALIPAY = 1;
    public static final int PAYTYPE_WECHAT = 2;

    public interface Callback {
        void onResult(boolean paid, String msg);
    }

    private static boolean paid;

    private PayService() {
    }

    // For tests only: makes pay(...) answer paid (true) or unpaid (false, the default).
    public static void setPaid(boolean paid) {
        PayService.paid = paid;
    }

    public static void pay(Activity activity, int paytype, String code, String fee, Callback callback) {
        String name;
        if (paytype == PAYTYPE_ALIPAY) {
            name = "支付宝";
        } else if (paytype == PAYTYPE_WECHAT) {
            name = "微信";
        } else {
            callback.onResult(false, "不支持的支付方式");
            return;
        }
        if (paid) {
            callback.onResult(true, name + "支付成功");
        } else {
            callback.onResult(false, name + "支付未完成，订单" + code + "（¥" + fee + "）尚未付款");
        }
    }
}
