package com.elrarix.yufei.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    // Shows a short toast in the middle of the screen, as the screens' own toasts do. A fragment
    // that is no longer attached passes a null context; nothing is shown then.
    public static void showToast(String msg, Context context) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
