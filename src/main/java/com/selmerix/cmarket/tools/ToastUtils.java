/*
 * Shows short or long toasts from either a string resource or text. All four methods go through
 * show, which applies the gravity.
 */
package com.selmerix.cmarket.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(Context context, int resId, int gravity) {
        show(context, context.getString(resId), gravity, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text, int gravity) {
        show(context, text, gravity, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int resId, int gravity) {
        show(context, context.getString(resId), gravity, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, String text, int gravity) {
        show(context, text, gravity, Toast.LENGTH_LONG);
    }

    //text为null时和设备上一样显示空白提示
    private static void show(Context context, String text, int gravity, int duration) {
        Toast toast = Toast.makeText(context, text == null ? "" : text, duration);
        // A centered toast gets a zero vertical offset so it sits exactly in the middle; other
        // gravities keep the toast's default offset.
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : toast.getYOffset());
        toast.show();
    }
}
