/*
 * Exercises the stall management screen and real-name certification against the test server. The
 * stall helper builds StallManagerActivity and waits until the certification label shows an
 * expected text. The next helper takes the intent the previous screen started and builds that
 * activity from it. The pickImage helper walks the image chooser to hand a 4x4 PNG back as an
 * album result, which starts an upload. Each test logs in its own phone number first.
 */
package com.selmerix.cmarket.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.mine.lowerlevel.RealApproveActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.SubAccountActivity;
import com.selmerix.cmarket.tools.DataFromServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** J26-J27: stall management, real-name certification. */
@RunWith(RobolectricTestRunner.class)
public class StallManagerTest {

    /** The stall screen once its certification label has been read. */
    private static StallManagerActivity stall(String label) throws Exception {
        StallManagerActivity stall = Robolectric.buildActivity(StallManagerActivity.class).setup().get();
        TextView name = stall.findViewById(R.id.compang_name);
        // The label is filled from a server reply, so it is polled rather than read right after
        // setup.
        TestServer.waitFor(() -> name.getText().toString().equals(label));
        return stall;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so each call of next pairs with one
        // click that started a screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps any extras the caller put on it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks a new PNG from the album, which starts its upload. */
    private static void pickImage(RealApproveActivity real) throws Exception {
        File png = new File(real.getFilesDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The bitmap is encoded as a real PNG, so the file holds valid image data rather than
            // empty bytes.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        real.findViewById(R.id.selectIMGBtn).performClick();
        // The select button opens a chooser dialog whose photo_album entry starts an activity for
        // result; that request is intercepted and answered with RESULT_OK and the file URI, as if
        // the album had returned it.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(real).getNextStartedActivityForResult();
        shadowOf(real).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void stallShowsUncertifiedAndOpensItsScreens() throws Exception {
        TestServer.login("13700030011");
        StallManagerActivity stall = stall("\u672a\u8ba4\u8bc1");
        stall.findViewById(R.id.sonManager).performClick();
        SubAccountActivity sub = next(stall, SubAccountActivity.class);
        // The toolbar title is compared with the subaccount string to show the sub-account screen
        // really built.
        assertEquals(sub.getString(R.string.subaccount), ((TextView) sub.findViewById(R.id.toolbar01Title)).getText().toString());
        stall.findViewById(R.id.realname).performClick();
        next(stall, RealApproveActivity.class);
    }

    @Test
    public void certificationNeedsAnUploadedImageThenGoesUnderReview() throws Exception {
        TestServer.login("13700030012");
        StallManagerActivity stall = stall("\u672a\u8ba4\u8bc1");
        stall.findViewById(R.id.realname).performClick();
        RealApproveActivity real = next(stall, RealApproveActivity.class);
        View confirm = real.findViewById(R.id.confirm), panel = real.findViewById(R.id.showRL);
        // Before certification, confirm is visible and the status panel hidden; both depend on a
        // reply, so they are polled.
        TestServer.waitFor(() -> confirm.getVisibility() == View.VISIBLE && panel.getVisibility() == View.GONE);
        confirm.performClick();
        // Confirming with no image only shows a toast, so it is asserted at once without waiting.
        assertEquals("请先添加图片", ShadowToast.getTextOfLatestToast());

        pickImage(real);
        // A dialog is shown while the upload runs; its closing marks the upload finished, after
        // which confirm can submit.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        confirm.performClick();
        TextView title = real.findViewById(R.id.showTitle);
        // After submission, the status title switches to the shenghezhong string, the panel shows
        // and confirm hides.
        TestServer.waitFor(() -> title.getText().toString().equals(real.getString(R.string.shenghezhong)));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, confirm.getVisibility());
        // A freshly built stall screen must now load a different label than before, showing the
        // new state was kept by the server.
        stall("\u5ba1\u6838\u4e2d");
    }

    @Test
    public void uploadReplyAfterTheScreenIsClosedIsDropped() throws Exception {
        TestServer.login("13700030013");
        ActivityController<RealApproveActivity> c = Robolectric.buildActivity(RealApproveActivity.class).setup();
        View confirm = c.get().findViewById(R.id.confirm);
        TestServer.waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        pickImage(c.get());
        // The activity is torn down while the upload started by pickImage may still be in flight.
        c.pause().stop().destroy();
        // The app's OkHttp client sits in a private static field of DataFromServices, read by
        // reflection to reach its dispatcher.
        Field client = DataFromServices.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // A running-call count of zero means the upload reply has arrived; the test passes if
        // handling that reply on the destroyed screen raises nothing.
        TestServer.waitFor(() -> calls.runningCallsCount() == 0);
        ShadowLooper.idleMainLooper(); // the reply posted just before the last check
    }
}
