/*
 * Robolectric tests of the update offered when MainActivity starts. start launches it and polls
 * for the AlertDialog offering 1.1 from TestServer, and tapUpdate presses its positive button.
 * Each test then checks one of three outcomes: the download and install intent, a second offer
 * after dismissal, or the toast when the download cannot connect. Server settings a test changes
 * are put back in finally blocks, since setUp only calls TestServer.start().
 */
package com.selmerix.cmarket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/** J53: update check at start, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Returns the first recorded dialog that is an AlertDialog still showing, or null, so callers
     * can poll until it appears.
     */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    // starts MainActivity and waits for the update dialog offering the seed's 1.1
    private static MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> updateDialog() != null);
        TextView message = updateDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("v1.1"));
        return main;
    }

    private static void tapUpdate() {
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued before the caller inspects any
        // dialog.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        MainActivity main = start();
        tapUpdate();
        Dialog download = ShadowDialog.getLatestDialog();
        // The install intent marks the end of the download; by then the progress bar must read 100
        // and the dialog must be closed.
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        assertTrue(!download.isShowing());

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.selmerix.cmarket/cache/cmarket-0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Opening the URI through the content resolver checks that it resolves to the saved file
        // holding the server's body.
        try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
            assertEquals("CMarket 1.1 update file (stand-in)", new Scanner(in, "UTF-8").nextLine());
        }
    }

    @Test
    public void forcedUpdateIsOfferedAgainAtTheNextStart() throws Exception {
        TestServer.start().setVersion("1.1", 0);
        try {
            start();
            updateDialog().dismiss();
            // The second start must offer 1.1 again even though the first offer was dismissed;
            // finally restores setVersion("1.1", 1) even when an assertion fails.
            start();
        } finally {
            TestServer.start().setVersion("1.1", 1);
        }
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        start();
        try {
            // A loopback address on port 1 makes the download fail to connect; finally repeats the
            // call setUp makes.
            System.setProperty("cmarket.server", "http://127.0.0.1:1");
            tapUpdate();
            TestServer.waitFor(() -> "下载失败,请重新下载...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestServer.start();
        }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
