package com.selmerix.cmarket.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens: BaseActivity screens in activities, login screens in baseLoginActivity.
 */
public class ActivityCollector {

    static List<Activity> activities = new ArrayList<>();

    public static List<Activity> baseLoginActivity = new ArrayList<>();

    //销毁所有BaseActivity活动（退出登录、登录失效后）
    public static void finishSome() {
        finishAll(activities);
    }

    //登录或注册成功后销毁登录页面
    public static void finishLoginActivity() {
        finishAll(baseLoginActivity);
    }

    private static void finishAll(List<Activity> list) {
        // a copy: onDestroy removes each activity from the list
        for (Activity activity : new ArrayList<>(list)) {
            activity.finish();
        }
    }
}
