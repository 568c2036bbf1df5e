/*
 * Drives the settings screen under Robolectric against the local test API server. Each test writes
 * a 2048-byte file into the app cache, builds SettingActivity, taps a row, and checks the toast,
 * dialog, label or started activity that follows. The alert helper waits for a dialog newer than
 * the one shown before the tap, so a test that opens several dialogs on one screen gets the fresh
 * one each time. Tests that switch the server to cut replies call TestServer.start again in a
 * finally block, which is reached even when an assertion fails.
 */
package com.selmerix.cmarket.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.tools.LocalStroage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J54-J57: settings screen, clear cache, check for update, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** The settings screen over a cache holding one file of 2048 bytes. */
    private static SettingActivity setting() throws Exception {
        // The file must exist before the activity is built, because the cache label is asserted
        // right after setup with no waiting; 2048 bytes lets it be compared with
        // Formatter.formatFileSize(s, 2048).
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin"))) {
            out.write(new byte[2048]);
        }
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** Waits for a new alert dialog after the tap; returns it. */
    private static AlertDialog alert(SettingActivity s, int row) throws Exception {
        // The latest dialog is captured before the click so that a dialog already shown by an
        // earlier step on this screen cannot satisfy the wait.
        Object before = ShadowDialog.getLatestDialog();
        s.findViewById(row).performClick();
        // Polling is needed because the dialog may appear only after a network reply, as with the
        // update check; the != check ends the wait only for a dialog created after the tap.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        // android.R.id.message is the view in which AlertDialog shows its message text.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void settingsShowVersionAndCacheSize() throws Exception {
        SettingActivity s = setting();
        assertEquals("v 1.0", text(s, R.id.setting_version));
        assertEquals(Formatter.formatFileSize(s, 2048), text(s, R.id.cache));
    }

    @Test
    public void clearCacheEmptiesItAndShowsTheNewSize() throws Exception {
        SettingActivity s = setting();
        // Confirms the clear-cache dialog; idleMainLooper then runs the posted work so the toast,
        // the file deletion and the label update can all be asserted.
        alert(s, R.id.setting_clearRefresh).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\u6e05\u9664\u7f13\u5b58\u6210\u529f", ShadowToast.getTextOfLatestToast());
        // A list() of zero entries shows cached.bin was removed, and the label then matches
        // formatFileSize of 0.
        assertEquals(0, s.getCacheDir().list().length);
        assertEquals(Formatter.formatFileSize(s, 0), text(s, R.id.cache));
    }

    @Test
    public void checkForUpdateSaysLatestOrOffersTheNewerVersion() throws Exception {
        ApiServer server = TestServer.start();
        SettingActivity s = setting();
        try {
            // With the server reporting 1.0, the same as the app's shown version, the check gives
            // the no-update message; the finally block then sets 1.1 so the next check in this
            // test finds a newer version.
            server.setVersion("1.0", 1);
            assertEquals("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c\uff01", message(alert(s, R.id.currentVersion)));
        } finally {
            server.setVersion("1.1", 1);
        }
        // A second tap on the same row relies on the != before check in alert, so the earlier
        // dialog is not returned again.
        AlertDialog update = alert(s, R.id.currentVersion);
        assertTrue(message(update).contains("\u6700\u65b0\u7248\u672c: v1.1"));
        // the stand-in's file is no APK of this app: downloaded, then refused
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0b\u8f7d...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutEndsTheTokenOnBothSidesAndShowsLogin() throws Exception {
        // The token from login is kept so the server can later be asked directly whether it still
        // accepts it.
        String token = TestServer.login("13700030021");
        SettingActivity s = setting();
        alert(s, R.id.login_out).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen is started only after the log-out reply, hence polling; peek leaves the
        // intent queued for the get on the next line.
        TestServer.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginorRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertNull(LocalStroage.getLocalToken(s));
        assertTrue(s.isFinishing());
        // TestServer.start() is used here for its port; the request calls user/list with the old
        // token over a plain OkHttpClient, outside the app.
        Request list = new Request.Builder().url("http://127.0.0.1:" + TestServer.start().getPort() + "/v1/user/list")
                .header("token", token).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(list).execute()) {
            // Code 10010 for the old token shows the log-out ended it on the server as well as
            // clearing the local token.
            assertEquals(10010, new JSONObject(r.body().string()).getInt("code"));
        }
    }

    @Test
    public void logOutWhoseReplyBreaksOffFreesTheScreen() throws Exception {
        TestServer.login("13700030022");
        SettingActivity s = setting();
        // The confirm dialog is opened before the server switches to cut replies, so only the
        // log-out request meets the broken reply.
        AlertDialog confirm = alert(s, R.id.login_out);
        TestServer.serveCutReply();
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The log-out row becoming enabled again signals that the failure path has run; after
            // that, the latest dialog must be closed and the network-error toast shown.
            TestServer.waitFor(() -> s.findViewById(R.id.login_out).isEnabled());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(s.getString(R.string.networkErr), ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void updateCheckWhoseReplyBreaksOffClosesTheLoadingDialog() throws Exception {
        SettingActivity s = setting();
        TestServer.serveCutReply();
        try {
            // The latest dialog is read right after the click with no waiting, so the loading
            // dialog must be shown synchronously by the click, before any reply.
            s.findViewById(R.id.currentVersion).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // With the reply cut, the test passes only if the failure path dismisses the loading
            // dialog.
            TestServer.waitFor(() -> !loading.isShowing());
        } finally {
            TestServer.start();
        }
    }
}
