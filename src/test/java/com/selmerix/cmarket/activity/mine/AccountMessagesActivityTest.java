/*
 * Tests the account profile screen, opened for a logged-in user through
 * MineFragmentTest.openAccount. Each change is made through the screen's own dialogs or child
 * screen and then checked in three places: the text on the screen, the user kept by LocalStroage,
 * and the "data" object of the server's /v1/user/list reply fetched with the stored token. The
 * last three tests open the screen directly after a server login, when no user is stored, and
 * check only the screen's result code and the server's copy. Results between screens are handed
 * over by hand with receiveResult.
 */
package com.selmerix.cmarket.activity.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.mine.lowerlevel.ChangeNicknameActivity;
import com.selmerix.cmarket.fragment.main.MineFragmentTest;
import com.selmerix.cmarket.tools.LocalStroage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J17-J22: the account screen and its changes, each stored in the app and on the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountMessagesActivityTest {

    /**
     * Screen under test; each test sets it before serverUser or text is used, as both read from
     * it.
     */
    private AccountMessagesActivity account;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /**
     * Plain GET against the base URL in the cmarket.server system property; the token header is
     * sent only when token is non-null, which the avatar download uses. Callers close the
     * response.
     */
    private static Response get(String path, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(System.getProperty("cmarket.server") + path);
        if (token != null) b.header("token", token);
        return new OkHttpClient().newCall(b.build()).execute();
    }

    private JSONObject serverUser() throws Exception {
        // Uses the token stored for the account screen, so it reads the same user the screen
        // changed.
        try (Response r = get("/v1/user/list", LocalStroage.getLocalToken(account))) {
            return new JSONObject(r.body().string()).getJSONObject("data");
        }
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameChangesOnlyFor2To8NewCharacters() throws Exception {
        account = MineFragmentTest.openAccount("13700020011");
        // For 13700020011 the expected default is 用户 followed by the last four digits, 0011.
        assertEquals("用户0011", text(R.id.nickname));
        account.findViewById(R.id.nickNameRV).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        ChangeNicknameActivity change = Robolectric.buildActivity(ChangeNicknameActivity.class, intent).setup().get();
        EditText name = change.findViewById(R.id.nickName);
        TextView confirm = change.findViewById(R.id.toolbar01Mess);
        assertEquals("用户0011", name.getText().toString());
        // Rejected inputs: one character, nine characters, and the current name padded with
        // spaces, which is no change once trimmed.
        for (String s : new String[]{"新", "123456789", " 用户0011 "}) {
            name.setText(s);
            assertFalse(s, confirm.isEnabled());
        }
        change.findViewById(R.id.delete).performClick();
        assertEquals("", name.getText().toString());
        // Two characters after trimming enable confirm; the stored and server values below are the
        // trimmed "新昵称".
        name.setText(" 新昵称 ");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        TestServer.waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("新昵称", LocalStroage.getLocalUser(account).getNick_name());
        assertEquals("新昵称", serverUser().getString("nick_name"));

        // The account screen gets RESULT_OK for the nickname intent and shows the new name; its
        // own result code is then passed to MainActivity, whose Mine tab header must show it too.
        shadowOf(account).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("新昵称", text(R.id.nickname));
        Intent back = shadowOf(MineFragmentTest.main).getNextStartedActivity();
        shadowOf(MineFragmentTest.main).receiveResult(back, shadowOf(account).getResultCode(), null);
        assertEquals("新昵称", ((TextView) MineFragmentTest.main.findViewById(R.id.mine_name)).getText().toString());
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndStored() throws Exception {
        account = MineFragmentTest.openAccount("13700020012");
        account.findViewById(R.id.headRv).performClick();
        // The album option starts a GET_CONTENT pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 4 by 4 PNG written to the cache stands in for the picked image.
        File png = new File(account.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The stored avatar fills in once the upload reply arrives; its path must match the
        // server's and download the same bytes that were written.
        TestServer.waitFor(() -> !LocalStroage.getLocalUser(account).getAvatar().isEmpty());
        String avatar = LocalStroage.getLocalUser(account).getAvatar();
        assertEquals(avatar, serverUser().getString("avatar"));
        try (Response r = get(avatar, null)) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), r.body().bytes());
        }
    }

    @Test
    public void genderChanges() throws Exception {
        account = MineFragmentTest.openAccount("13700020013");
        // New users start as 保密; choosing girl shows 女 and stores gender "2".
        assertEquals("保密", text(R.id.sex));
        account.findViewById(R.id.sexRV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
        TestServer.waitFor(() -> "女".equals(text(R.id.sex)));
        assertEquals("2", LocalStroage.getLocalUser(account).getGender());
        assertEquals("2", serverUser().getString("gender"));
    }

    @Test
    public void birthdayChanges() throws Exception {
        account = MineFragmentTest.openAccount("13700020014");
        account.findViewById(R.id.birthRv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March and the date shows as 2000-3-5, without
        // zero padding.
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the positive button before waiting on the server.
        ShadowLooper.idleMainLooper();
        TestServer.waitFor(() -> "2000-3-5".equals(text(R.id.birthday)));
        assertEquals("2000-3-5", LocalStroage.getLocalUser(account).getBirthday());
        assertEquals("2000-3-5", serverUser().getString("birthday"));
    }

    /** The account screen of a logged-in user whose profile is not stored yet (the Mine tab's reply has not come). */
    private void openWithNoStoredUser(String tel) throws Exception {
        // Server login stores a token but no user profile, as the null check confirms.
        TestServer.login(tel);
        account = Robolectric.buildActivity(AccountMessagesActivity.class).setup().get();
        assertNull(LocalStroage.getLocalUser(account));
    }

    @Test
    public void genderChangesWithNoStoredUser() throws Exception {
        openWithNoStoredUser("13700020015");
        account.findViewById(R.id.sexRV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
        // With no stored user only the result code shows the save finished; the server must still
        // have the new gender.
        TestServer.waitFor(() -> shadowOf(account).getResultCode() == Activity.RESULT_OK);
        assertEquals("2", serverUser().getString("gender"));
    }

    @Test
    public void avatarChangesWithNoStoredUser() throws Exception {
        openWithNoStoredUser("13700020016");
        account.findViewById(R.id.headRv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        File png = new File(account.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestServer.waitFor(() -> shadowOf(account).getResultCode() == Activity.RESULT_OK);
        // A non-empty avatar on the server shows the upload went through without a stored user.
        assertFalse(serverUser().getString("avatar").isEmpty());
    }

    @Test
    public void birthdayChangesWithNoStoredUser() throws Exception {
        openWithNoStoredUser("13700020017");
        account.findViewById(R.id.birthRv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> shadowOf(account).getResultCode() == Activity.RESULT_OK);
        // Same zero-based month as birthdayChanges: 2 gives 2000-3-5.
        assertEquals("2000-3-5", serverUser().getString("birthday"));
    }
}
