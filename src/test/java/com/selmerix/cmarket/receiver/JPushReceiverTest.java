/*
 * Checks that opening a push notification whose JSON extra carries message_type 2 starts the
 * messages screen for that type in a new task, and that the titles it lists belong to whoever is
 * logged in.
 */
package com.selmerix.cmarket.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.mine.lowerlevel.MineMessagesActivity;
import com.selmerix.cmarket.fragment.main.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** J50: opening a push notification. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Test
    public void openedNotificationOpensMessagesOfItsType() throws Exception {
        TestServer.login("13800000000");
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        push.addCategory(app.getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", "{\"message_type\":2}");
        app.sendBroadcast(push, app.getPackageName() + ".permission.JPUSH_MESSAGE");
        // Runs the queued main-looper work, so the broadcast reaches the receiver and it starts
        // the activity before the checks below.
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MineMessagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("message_type", 0));
        // The receiver starts the activity from a non-activity context, and Android needs this
        // flag there.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Arrays.asList("订单发货", "支付成功"), MineFragmentTest.messageTitles(next));

        // Logging in as another account gives an empty list for the same intent, so the titles are
        // fetched for the current login.
        TestServer.login("13700090001");
        assertEquals(Collections.emptyList(), MineFragmentTest.messageTitles(next));
    }
}
