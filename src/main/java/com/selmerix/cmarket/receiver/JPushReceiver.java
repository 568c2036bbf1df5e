/*
 * Handles push broadcasts, telling them apart by their action string. Registration, custom
 * messages and received notifications are only logged. Opening a notification reads its JSON
 * extra, takes the integer message_type and starts the messages screen for that type. Any other
 * action is logged as unhandled.
 */
package com.selmerix.cmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selmerix.cmarket.activity.mine.lowerlevel.MineMessagesActivity;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "123";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.e(TAG, "注册成功[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.e(TAG, "收到了自定义消息。消息内容是：" + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.e(TAG, "收到了通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.e(TAG, "用户点击打开了通知");
            // Open the message list for the type carried in the notification extras
            try {
                // The extra must be JSON holding an integer message_type, e.g. {"message_type":2}
                // opens type 2; bad JSON or a missing key throws and is caught below, so nothing
                // opens.
                String messages = bundle.getString("cn.jpush.android.EXTRA");
                if (messages != null) {
                    Log.e("123", "onReceive: 123456");
                    JSONObject response = new JSONObject(messages);

                    Log.e("123", "onReceive: " + response.toString());
                    int message_type = response.getInt("message_type");

                    Intent i = MineMessagesActivity.getIntent(context, message_type);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
