/*
 * Covers changing the phone number and setting a login password from the account-safety screen,
 * checking each result by logging in directly through the server API. The open helper logs a
 * number in, stores a local User holding only that tel, builds AccountSafeActivity and builds
 * whichever screen the tapped row starts. The code helper taps a get-code button, waits for the
 * countdown and fetches the code the server recorded for that number and operation. The
 * assertLoggedOut helper waits for the login screen to be started and checks that the local token
 * is gone.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.bean.User;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J24-J25: change the phone number, set a new login password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {

    /** AccountSafe of a logged-in user showing tel; taps row and builds the screen it starts. */
    private static <T extends Activity> T open(String tel, int row, Class<T> type) throws Exception {
        TestServer.login(tel);
        // The user is parsed from a JSON literal carrying only tel, so the screen's phone label
        // has a value; the assert below checks it is shown unchanged.
        LocalStroage.setLocalUser(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"tel\":\"" + tel + "\"}", User.class));
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        assertEquals(tel, ((TextView) safe.findViewById(R.id.phone)).getText().toString());
        safe.findViewById(row).performClick();
        return Robolectric.buildActivity(type, shadowOf(safe).getNextStartedActivity()).setup().get();
    }

    /** Taps the get-code button and waits for the countdown; returns the code the server sent. */
    private static String code(Activity a, int button, String tel, String opr) throws Exception {
        final Button b = a.findViewById(button);
        b.performClick();
        // The countdown is recognised by a label ending in "s" while the button is disabled, which
        // follows the send request.
        TestServer.waitFor(() -> b.getText().toString().endsWith("s") && !b.isEnabled());
        // lastCode reads the code the server issued for this tel and operation name, such as
        // change_tel or password.
        return TestServer.start().lastCode(tel, opr);
    }

    private static void assertLoggedOut(Activity a) throws Exception {
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginorRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertNull(LocalStroage.getLocalToken(a));
    }

    private static int login(String tel, String pw) throws Exception {
        return TestServer.call("user/login/password", new JSONObject().put("username", tel)
                .put("password", MD5.md5(MD5.md5(MD5.md5(pw))))).getInt("code");
    }

    @Test
    public void changePhoneWithServerCodeLogsOutAndNewNumberLogsIn() throws Exception {
        ChangePhoneActivity change = open("13700030001", R.id.phoneRV, ChangePhoneActivity.class);
        ((TextView) change.findViewById(R.id.input_phone)).setText("13700030002");
        // The code is requested for the new number, 13700030002, under operation change_tel.
        String code = code(change, R.id.get_code, "13700030002", "change_tel");
        ((TextView) change.findViewById(R.id.input_code)).setText(code);
        change.findViewById(R.id.input).performClick();
        // On success the user is logged out: the login screen starts and the token is cleared.
        assertLoggedOut(change);
        // After the change, the new number logs in with the unchanged password and the old number
        // is refused.
        assertEquals(0, login("13700030002", TestServer.PASSWORD));
        assertEquals(1003, login("13700030001", TestServer.PASSWORD));
    }

    @Test
    public void setLoginPasswordWithServerCodeLogsOutAndNewPasswordLogsIn() throws Exception {
        SafeVerifyActivity verify = open("13700030003", R.id.loginpassRV, SafeVerifyActivity.class);
        // The verify screen masks the middle four digits, so 13700030003 is shown as 137****0003.
        assertEquals(true, ((TextView) verify.findViewById(R.id.pass_or_phone)).getText().toString().contains("137****0003"));
        String code = code(verify, R.id.getCode, "13700030003", "password");
        ((TextView) verify.findViewById(R.id.code)).setText(code);
        verify.findViewById(R.id.nextStepBtn).performClick();
        // The verify step starts SetLoginPassActivity once the code is accepted; the screen is
        // built from that intent.
        SetLoginPassActivity set = Robolectric.buildActivity(SetLoginPassActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        ((TextView) set.findViewById(R.id.input_pass)).setText("newpass1");
        set.findViewById(R.id.confirmBtn).performClick();
        assertLoggedOut(set);
        assertEquals(0, login("13700030003", "newpass1"));
        assertEquals(1003, login("13700030003", TestServer.PASSWORD));
    }

    @Test
    public void codeReplyThatIsNotJsonEnablesGetCodeAgain() throws Exception {
        SafeVerifyActivity verify = open("13700030004", R.id.loginpassRV, SafeVerifyActivity.class);
        Button get = verify.findViewById(R.id.getCode);
        // From here the server answers with a body that is not JSON, so the code request fails
        // while parsing the reply.
        TestServer.serveErrorPage();
        try {
            get.performClick();
            // The get button becoming enabled again means the failure path ran; the toast is
            // checked after TestServer.start in finally.
            TestServer.waitFor(get::isEnabled);
        } finally {
            TestServer.start();
        }
        assertEquals(verify.getString(R.string.networkErr), ShadowToast.getTextOfLatestToast());
    }
}
