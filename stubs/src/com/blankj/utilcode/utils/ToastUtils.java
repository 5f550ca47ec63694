// Stand-in for AndroidUtilCode 1.3.x (com.blankj.utilcode.utils.ToastUtils).
package com.blankj.utilcode.utils;

import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(CharSequence text) {
        Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
