/*
 * Helpers for the app's version name, dp-to-pixel conversion, and countdowns measured from now to
 * a time string.
 */
package com.selmerix.cmarket.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MeasureUtils {

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //从现在到end的倒计时：{毫秒, 0, 时（含整天）, 分, 秒}，显示的是时:分:秒
    public static long[] getCountDownTime(String start, String end) {
        long ms = toMillis(end) - System.currentTimeMillis();
        long s = ms / 1000;
        // For example, 3,725,000 ms left gives s = 3725, so hours 1, minutes 2 and seconds 5. An
        // end time already past makes the fields zero or negative.
        return new long[]{ms, 0, s / 3600, s % 3600 / 60, s % 60};
    }

    //从现在到createTime之后windowMs毫秒的倒计时：{毫秒, 分, 秒}
    public static long[] getCountDownTime(String createTime, int windowMs) {
        long ms = toMillis(createTime) + windowMs - System.currentTimeMillis();
        long s = ms / 1000;
        // For example, with 125 s left until createTime plus the window, the result is minutes 2
        // and seconds 5.
        return new long[]{ms, s / 60, s % 60};
    }

    //"yyyy-MM-dd HH:mm:ss"，无法解析时当作很早以前
    private static long toMillis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
