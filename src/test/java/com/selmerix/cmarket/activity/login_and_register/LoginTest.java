/*
 * Robolectric tests walk the choose, password-login, code-login, register, password-reset and
 * login-expiry screens against a local test server that is started before each test. next reads
 * the intent an activity just started, checks its target class and builds that activity from it,
 * so a test moves from screen to screen by real taps. getCode taps a "get code" button, waits for
 * the countdown and reads back the code the server recorded for that phone and operation. loggedIn
 * waits for the stored token, checks that MainActivity opens next and that every screen passed to
 * it is finishing. Each test uses a distinct phone number.
 */
package com.selmerix.cmarket.activity.login_and_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.mine.PrivacyClauseActivity;
import com.selmerix.cmarket.tools.LocalStroage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import cn.jpush.android.api.JPushInterface;

/** J5-J11, J28, J49: choose, log in, register, reset password, login expired, push id. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Handle from TestServer.start, used to read the last code sent to a phone and the push
     * registration id the server stored for it.
     */
    private ApiServer server;
    /**
     * Application context given to every LocalStroage call, so token checks see the same store the
     * screens write to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // brokenRepliesLetTheUserTryAgain calls start again in its finally block to leave the
        // server serving normal replies.
        server = TestServer.start();
    }

    /**
     * Consumes the next started intent, so a second call on the same activity reads the intent
     * after it; an activity that started nothing gives a null intent and a NullPointerException
     * here. setup runs the built screen through create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * setText fires the field's text watchers, which is what enables or disables buttons in the
     * tests below.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** a registered user, logged out in the app */
    private void user(String tel) throws Exception {
        // Logging in on the server makes sure the user exists; deleting the local token then
        // leaves the app showing that user as logged out.
        TestServer.login(tel);
        LocalStroage.deleteToken(app);
    }

    private LoginByPasswordActivity passwordScreen(LoginorRegisterActivity start) {
        click(start, R.id.login);
        return next(start, LoginByPasswordActivity.class);
    }

    /** taps "get code", waits for the countdown and returns the code the server sent */
    private String getCode(Activity a, int button, String tel, String opr) throws Exception {
        click(a, button);
        // The label reads "60s" once the countdown has begun; the button must then be disabled and
        // the sent toast shown. The operation names used are "login", "register" and "password".
        TestServer.waitFor(() -> text(a, button).equals("60s"));
        assertFalse(a.findViewById(button).isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        return server.lastCode(tel, opr);
    }

    private void loggedIn(Activity... screens) throws Exception {
        // Only the last screen is asked for the MainActivity intent, but all of them must be
        // finishing; logInWithSmsCode passes three screens, registration passes two.
        TestServer.waitFor(() -> LocalStroage.getLocalToken(app) != null);
        Intent main = shadowOf(screens[screens.length - 1]).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        for (Activity a : screens) assertTrue(a.isFinishing());
    }

    private void passwordLogin(LoginByPasswordActivity pw, String tel, String password) throws Exception {
        type(pw, R.id.phoneTv, tel);
        type(pw, R.id.pwdTv, password);
        click(pw, R.id.login);
        loggedIn(pw);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills "abc123" with the cursor at 0; after showing the password the cursor must sit at the
     * end, 6 being the length of "abc123", and the eye icon swaps between the two mipmaps on each
     * tap.
     */
    private static void eye(Activity a, int field, int eye) {
        EditText f = a.findViewById(field);
        f.setText("abc123");
        f.setSelection(0);
        assertTrue(f.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(a, eye);
        assertTrue(f.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(6, f.getSelectionStart());
        assertEquals(R.mipmap.denglu_mima, shadowOf(((ImageView) a.findViewById(eye)).getDrawable()).getCreatedFromResId());
        click(a, eye);
        assertTrue(f.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.denglu_mima2, shadowOf(((ImageView) a.findViewById(eye)).getDrawable()).getCreatedFromResId());
    }

    /**
     * The web view must load url, move the progress bar to 40 and hide it at 100; back with
     * history goes back in the page (one goBack) instead of closing, and the toolbar home button
     * clears the cache and finishes.
     */
    private static void page(Activity from, int link, Class<? extends Activity> cls, String url) {
        click(from, link);
        Activity a = next(from, cls);
        WebView w = a.findViewById(R.id.webView);
        ProgressBar bar = a.findViewById(R.id.progressBar2);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
        assertEquals(40, bar.getProgress());
        shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(w).setCanGoBack(true);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(shadowOf(w).wasClearCacheCalled());
        assertTrue(a.isFinishing());
    }

    @Test
    public void chooseScreenTermsPagesAndPasswordEyes() {
        LoginorRegisterActivity start = Robolectric.buildActivity(LoginorRegisterActivity.class).setup().get();
        LoginByPasswordActivity pw = passwordScreen(start);
        // start now has two started intents queued; the first next call took the password screen,
        // this one takes the register screen.
        click(start, R.id.register);
        RegisterActivity reg = next(start, RegisterActivity.class);
        // The reset screen's intent stays queued on pw while the eye checks run, and next(pw, ...)
        // below picks it up.
        click(pw, R.id.forget_pwd);
        eye(pw, R.id.pwdTv, R.id.showPwd);
        eye(reg, R.id.password, R.id.showPwdImg);
        eye(next(pw, FindBackPasswordActivity.class), R.id.newPass, R.id.image02);
        page(reg, R.id.useDeal, UseDealActivity.class, "https://webview.shop.example/licence?type=1");
        page(reg, R.id.privacyClause, PrivacyClauseActivity.class, "https://webview.market.example/licence?type=2");
        shadowOf(start).clickMenuItem(android.R.id.home);
        assertTrue(start.isFinishing());
    }

    @Test
    public void logInWithPassword() throws Exception {
        user("13700010001");
        LoginorRegisterActivity start = Robolectric.buildActivity(LoginorRegisterActivity.class).setup().get();
        LoginByPasswordActivity pw = passwordScreen(start);
        // With both fields empty the tap gives the nullPhone toast and leaves the button enabled.
        click(pw, R.id.login);
        assertEquals(app.getString(R.string.nullPhone), ShadowToast.getTextOfLatestToast());
        assertTrue(pw.findViewById(R.id.login).isEnabled());
        // The sleep and the idle let any delayed main-looper work run, so the count proves that
        // one empty tap produced one toast only.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        passwordLogin(pw, "13700010001", TestServer.PASSWORD);
        assertTrue(start.isFinishing());
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        user("13700010002");
        LoginorRegisterActivity start = Robolectric.buildActivity(LoginorRegisterActivity.class).setup().get();
        LoginByPasswordActivity pw = passwordScreen(start);
        click(pw, R.id.other_login);
        LoginByCodeActivity byCode = next(pw, LoginByCodeActivity.class);
        type(byCode, R.id.phone, "13700010002");
        String code = getCode(byCode, R.id.code_get, "13700010002", "login");
        // Moving the main looper clock 60 seconds ends the countdown, which puts back the normal
        // label and enables the button.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.safeVertify_getCode), text(byCode, R.id.code_get));
        assertTrue(byCode.findViewById(R.id.code_get).isEnabled());
        type(byCode, R.id.code, code);
        click(byCode, R.id.login);
        loggedIn(start, pw, byCode);
    }

    @Test
    public void registerOnlyWithTermsTickedAndTheRightCode() throws Exception {
        LoginorRegisterActivity start = Robolectric.buildActivity(LoginorRegisterActivity.class).setup().get();
        click(start, R.id.register);
        RegisterActivity reg = next(start, RegisterActivity.class);
        // The register button follows the terms checkbox both ways, disabled when it is unticked.
        assertFalse(reg.findViewById(R.id.register).isEnabled());
        CheckBox box = reg.findViewById(R.id.CheckBox);
        box.setChecked(true);
        assertTrue(reg.findViewById(R.id.register).isEnabled());
        box.setChecked(false);
        assertFalse(reg.findViewById(R.id.register).isEnabled());
        box.setChecked(true);
        type(reg, R.id.phone, "13700010003");
        String code = getCode(reg, R.id.code_get, "13700010003", "register");
        // Types a code sure to differ from the real one: "111111" when the sent code is "000000",
        // otherwise "000000".
        type(reg, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.password, "pass1234");
        click(reg, R.id.register);
        TestServer.waitFor(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected code stores no token and re-enables the button, so the same screen can
        // retry with the right code.
        assertNull(LocalStroage.getLocalToken(app));
        assertTrue(reg.findViewById(R.id.register).isEnabled());
        type(reg, R.id.code, code);
        click(reg, R.id.register);
        loggedIn(start, reg);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        user("13700010004");
        LoginorRegisterActivity start = Robolectric.buildActivity(LoginorRegisterActivity.class).setup().get();
        LoginByPasswordActivity pw = passwordScreen(start);
        click(pw, R.id.forget_pwd);
        FindBackPasswordActivity find = next(pw, FindBackPasswordActivity.class);
        type(find, R.id.input_phone, "13700010004");
        type(find, R.id.input_code, getCode(find, R.id.get_code, "13700010004", "password"));
        type(find, R.id.newPass, "newpw456");
        click(find, R.id.confirmBtn);
        TestServer.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful reset the screen opens the password login screen, where the new
        // password must work.
        passwordLogin(next(find, LoginByPasswordActivity.class), "13700010004", "newpw456");
    }

    @Test
    public void brokenRepliesLetTheUserTryAgain() throws Exception {
        // Both screens are built directly, with no choose screen before them.
        FindBackPasswordActivity find = Robolectric.buildActivity(FindBackPasswordActivity.class).setup().get();
        LoginByPasswordActivity pw = Robolectric.buildActivity(LoginByPasswordActivity.class).setup().get();
        type(find, R.id.input_phone, "13700010006");
        type(pw, R.id.phoneTv, "13700010006");
        type(pw, R.id.pwdTv, TestServer.PASSWORD);
        try {
            // While the server answers with an error page the code button must come back enabled
            // and the networkErr toast be shown.
            TestServer.serveErrorPage();
            click(find, R.id.get_code);
            TestServer.waitFor(() -> find.findViewById(R.id.get_code).isEnabled());
            assertEquals(app.getString(R.string.networkErr), ShadowToast.getTextOfLatestToast());
            // A cut-off reply to login must also re-enable the button and add exactly one toast,
            // giving two in all.
            TestServer.serveCutReply();
            click(pw, R.id.login);
            TestServer.waitFor(() -> pw.findViewById(R.id.login).isEnabled());
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void unknownTokenSendsUserToLoginAndDeletesIt() throws Exception {
        // A token the server does not know; opening the Mine tab must clear it, show the
        // please-log-in toast, open the choose screen and finish MainActivity.
        LocalStroage.setLocalToken(app, "no-such-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = main.findViewById(R.id.btm_rv03);
        long t = SystemClock.uptimeMillis();
        // The tab gets a DOWN and an UP at the same instant and point (1,1).
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        TestServer.waitFor(() -> LocalStroage.getLocalToken(app) == null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginorRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registrationIdReachesTheServer() throws Exception {
        user("13700010005");
        LoginorRegisterActivity start = Robolectric.buildActivity(LoginorRegisterActivity.class).setup().get();
        passwordLogin(passwordScreen(start), "13700010005", TestServer.PASSWORD);
        // The id reported by the push SDK must equal the one the server stored for this phone
        // after the password login.
        assertEquals(JPushInterface.getRegistrationID(app), server.registrationId("13700010005"));
    }
}
