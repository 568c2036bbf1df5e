/*
 * Sets the status bar's color and whether its icons are dark. The standard path uses window flags
 * on API 21 and up, and the light-status-bar flag on API 23 and up. Two vendor methods reach the
 * same effect through reflection on MIUI and Flyme, and do nothing when those fields or methods
 * are not found.
 */
package com.selmerix.cmarket.tools;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 状态栏颜色与亮色模式（深色图标）
 */
public class VectorBarTools {

    //状态栏设为colorId的颜色，dark为true时用深色图标（内容仍在状态栏下方，root不需改动）
    public static void setToolStatusBarColor(Activity activity, View root, int colorId, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the system-bar-backgrounds flag added, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This replaces the whole system UI visibility value, so passing 0 also clears any
                // other flags set on the decor view.
                window.getDecorView().setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            }
        }
    }

    //小米MIUI的深色状态栏图标，其他系统不起作用
    public static void MIUISetStatusBarLightMode(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            // setExtraFlags(value, mask) changes only the bits in mask: passing flag as the value
            // sets dark icons, and passing 0 clears them.
            window.getClass().getMethod("setExtraFlags", int.class, int.class).invoke(window, dark ? flag : 0, flag);
        } catch (Exception e) {
            // 不是MIUI
        }
    }

    //魅族Flyme的深色状态栏图标，其他系统不起作用
    public static void FlymeSetStatusBarLightMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only the dark-icon bit, leaving the other meizuFlags bits as they
            // were.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
        } catch (Exception e) {
            // 不是Flyme
        }
    }
}
