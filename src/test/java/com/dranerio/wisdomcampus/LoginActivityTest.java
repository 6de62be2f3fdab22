/*
 * Robolectric tests of LoginActivity. A real login against a local CampusServer must store the
 * user and forward the server's token and id to WebPageModule. A stored login must skip the form.
 * Empty fields and a wrong password must each show a toast, and the two links must open their
 * screens. The helpers type into a field, click and idle the main looper, and check the class of
 * the next started activity. login() builds a new activity for each attempt.
 */
package com.dranerio.wisdomcampus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import campus.server.CampusServer;

import com.dranerio.wisdomcampus.data.source.impl.UserRepositoryImpl;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.utils.MD5;
import com.dranerio.wisdomcampus.utils.http.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Sets the text directly without key events; the activity trims it when the button is clicked.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    // idles after the click: butterknife re-enables clicks on the main looper
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes the next intent from the activity's started queue, so each call consumes one launch.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Each call builds a new activity, so attempts within a test share no field contents or
     * dialog.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.phone_et, phone);
        type(a, R.id.password_et, password);
        click(a, R.id.login_btn);
        return a;
    }

    @Test
    public void loginStoresUserAndOpensMainModuleWithServerToken() throws Exception {
        CampusServer server = TestSupport.startServer();
        // The server stores the MD5 hex, the same value LoginActivity sends for "abc123".
        server.addUser("13800138000", MD5.encode("abc123"), "张三");
        LoginActivity a = login("13800138000", "abc123");
        // Login finishes asynchronously; finish() in openMainModule is the signal to stop waiting.
        TestSupport.idleUntil(a::isFinishing);
        Intent intent = next(a, WebPageModule.class);
        assertTrue(UserPreferences.isLogin());
        String token = intent.getStringExtra("accesstoken");
        // The forwarded token must equal the one saved in UserPreferences.
        assertEquals(UserPreferences.getUser().getAccesstoken(), token);
        assertEquals(UserPreferences.getUser().getUserID(), intent.getStringExtra("userID"));
        assertFalse(server.requestUris().toString().contains("password"));
        // the server accepts the token for a signed-in request
        RetrofitManager.setKey(token);
        // The wait below polls calls.done.
        RulesTest.Calls<Void> calls = new RulesTest.Calls<>();
        new UserRepositoryImpl(a).saveDeviceInfo("dev1", "", "u", "张三", calls);
        TestSupport.idleUntil(() -> calls.done);
        // The stored device entry shows that the call made with the set token reached the server.
        assertNotNull(server.deviceInfo("dev1"));
        server.stop();
    }

    @Test
    public void alreadyLoggedInGoesStraightToMainModule() {
        // Seeds a stored login before the activity exists, so onCreate takes the early forward
        // path; no server is started.
        TestSupport.loggedIn("u1", "t1");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = next(a, WebPageModule.class);
        assertEquals("t1", intent.getStringExtra("accesstoken"));
        assertEquals("u1", intent.getStringExtra("userID"));
        // Shows that openMainModule called finish() during onCreate.
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingFieldsAndWrongPasswordToast() throws Exception {
        CampusServer server = TestSupport.startServer();
        server.addUser("13800138000", MD5.encode("abc123"), "张三");
        // Validation toasts are shown synchronously on click, so no wait is needed before reading
        // them.
        login("", "abc123");
        // This text comes from the input_phone_number string resource.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login("13800138000", "");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        login("13800138000", "wrong1");
        // The wrong-password message arrives asynchronously through the repository's failed
        // callback, so the test waits for it.
        TestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserPreferences.isLogin());
        server.stop();
    }

    @Test
    public void linksOpenRegisterAndResetPassword() {
        // No server is started, because the links only launch activities.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click helper idles the main looper, so the debounce lets the second click through.
        click(a, R.id.register_tv);
        next(a, RegisterActivity.class);
        click(a, R.id.reset_password_tv);
        next(a, ResetPasswordActivity.class);
    }
}
