/*
 * Checks that a connectivity broadcast updates the flags kept in NetworkReceiverUtils. The flags
 * helper sets the active network in the shadow ConnectivityManager, broadcasts CONNECTIVITY_ACTION
 * and idles the main looper so a receiver for it runs. It then reads the three private booleans by
 * reflection and returns them as 1s and 0s in connected, wifi, moblie order.
 */
package com.selmerix.cmarket.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selmerix.cmarket.tools.NetworkReceiverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** J52: network state flags. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkReceiverTest {

    // connected, wifi, moblie as set by the receiver (NetworkReceiverUtils has no getters)
    private static String flags(NetworkInfo info) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // sendBroadcast is delivered through the main looper, so without idling it the fields
        // would still hold their old values.
        ShadowLooper.idleMainLooper();
        StringBuilder s = new StringBuilder();
        for (String name : new String[]{"connected", "wifi", "moblie"}) {
            Field f = NetworkReceiverUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            s.append(f.getBoolean(NetworkReceiverUtils.newInstance()) ? 1 : 0);
        }
        return s.toString();
    }

    @Test
    public void connectivityChangeSetsFlagsForWifiAndForNone() throws Exception {
        // A connected wifi network gives 110, with connected and wifi set and moblie clear; a null
        // active network gives 000.
        assertEquals("110", flags(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals("000", flags(null));
    }
}
