/*
 * Listens for connectivity-change broadcasts and writes the resulting state into the object
 * returned by NetworkReceiverUtils.newInstance(). On each broadcast it reads the active network
 * once and sets three flags there: connected, wifi and mobile. A connected mobile or Wi-Fi network
 * sets its own flag, and having no usable network clears all three.
 */
package com.selmerix.cmarket.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selmerix.cmarket.tools.NetworkReceiverUtils;

/**
 * 通过广播监听网络变化
 * 注册监听
 * <receiver android:name=".NetWorkReceiver">
 * <intent-filter>
 * <action android:name="android.net.conn.CONNECTIVITY_CHANGE"/>
 * </intent-filter>
 * </receiver>
 * 添加权限：
 * android.permission.ACCESS_NETWORK_STATE
 * android.permission.ACCESS_WIFI_STATE
 */

public class NetWorkReceiver extends BroadcastReceiver
{

    /**
     * Re-fetched on every broadcast; nothing carries over between calls except the reference
     * itself.
     */
    private ConnectivityManager mConnectivityManager;

    /**
     * Holds the active network seen by the latest broadcast, or null when there was none.
     */
    private NetworkInfo mNetworkInfo;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // Broadcasts with any other action are ignored and leave the flags untouched.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {

            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            // A null result means no active network, so it takes the same path as a network that
            // is present but not connected or not available.
            if (mNetworkInfo != null && mNetworkInfo.isConnected() && mNetworkInfo.isAvailable())
            {

                // Only mobile and Wi-Fi are handled; a connected network of any other type leaves
                // the three flags as the previous broadcast set them.
                switch (mNetworkInfo.getType())
                {
                    case ConnectivityManager.TYPE_MOBILE:

                        NetworkReceiverUtils.newInstance().setConnected(true);
                        NetworkReceiverUtils.newInstance().setWifi(false);
                        NetworkReceiverUtils.newInstance().setMoblie(true);
                        break;

                    case ConnectivityManager.TYPE_WIFI:

                        NetworkReceiverUtils.newInstance().setConnected(true);
                        NetworkReceiverUtils.newInstance().setWifi(true);
                        NetworkReceiverUtils.newInstance().setMoblie(false);
                        break;
                }

            }else
            {
                // With no usable network, all three flags are cleared together.
                NetworkReceiverUtils.newInstance().setConnected(false);
                NetworkReceiverUtils.newInstance().setWifi(false);
                NetworkReceiverUtils.newInstance().setMoblie(false);
            }

        }

    }
}
