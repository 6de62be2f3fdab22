/*
 * Drives RegisterActivity through its form against the test server, typing and clicking with
 * LoginActivityTest's static helpers and reading toasts through ShadowToast. One test takes the
 * verification code from the text message the shadow SmsManager recorded and registers the number;
 * the other walks through each validation toast in turn and shows that a wrong code creates no
 * user. setUp starts the server before building the activity, and tearDown destroys the activity
 * before stopping the server.
 */
package com.dranerio.wisdomcampus;

import static com.dranerio.wisdomcampus.LoginActivityTest.click;
import static com.dranerio.wisdomcampus.LoginActivityTest.next;
import static com.dranerio.wisdomcampus.LoginActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.Button;

import campus.server.CampusServer;

import com.dranerio.wisdomcampus.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private CampusServer server;
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy(); // unregisters from SMSSDK's static handlers
        server.stop();
    }

    /**
     * Clicks the view and requires the latest toast to equal the text; a click that shows no new
     * toast would leave an earlier text to compare against.
     */
    private void expect(int id, String toast) {
        click(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeFromTextMessageRegistersUserOnServer() throws Exception {
        type(a, R.id.phone_et, "13900139000");
        // Sending a code shows the sent toast and turns the button into a disabled countdown whose
        // label ends in the resend suffix.
        expect(R.id.verify_code_btn, a.getString(R.string.verify_code_have_send));
        Button button = a.findViewById(R.id.verify_code_btn);
        assertTrue(button.getText().toString().endsWith("秒后重发"));
        assertFalse(button.isEnabled());
        // The code is the last recorded text message with every non-digit removed, so the wording
        // around it does not matter.
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        type(a, R.id.verify_code_et, sms.replaceAll("\\D", ""));
        type(a, R.id.password_et, "abc123");
        type(a, R.id.confirm_password_et, "abc123");
        click(a, R.id.register_btn);
        // Registration completes asynchronously; idling until the activity finishes lets the
        // success toast and the LoginActivity start happen first.
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        next(a, LoginActivity.class);
        // The server holds the MD5 of the password, not the plain text.
        assertEquals(MD5.encode("abc123"), server.passwordOf("13900139000"));
    }

    @Test
    public void eachCheckToastsAndWrongCodeCreatesNoUser() {
        // Each step fixes one more field and moves the expected toast on: empty phone, a 10-digit
        // phone, empty password, a 5-character password, missing confirmation, mismatch, missing
        // code, then a wrong code.
        expect(R.id.register_btn, "请输入手机号");
        type(a, R.id.phone_et, "1390013900");
        expect(R.id.verify_code_btn, "请输入正确的手机号");
        type(a, R.id.phone_et, "13700137000");
        expect(R.id.register_btn, "请填写密码");
        type(a, R.id.password_et, "abc12");
        expect(R.id.register_btn, "请输入6-16字母或者数字密码，区分大小写");
        type(a, R.id.password_et, "abc123");
        expect(R.id.register_btn, "请再次输入密码");
        type(a, R.id.confirm_password_et, "abc124");
        expect(R.id.register_btn, "两次密码输入不一致");
        type(a, R.id.confirm_password_et, "abc123");
        expect(R.id.register_btn, "请输入验证码");
        // 0000 is not the code that was sent, so verification fails and the server still has no
        // user for this number.
        type(a, R.id.verify_code_et, "0000");
        expect(R.id.register_btn, a.getString(R.string.verify_code_verify_error));
        assertFalse(server.hasUser("13700137000"));
    }
}
