/*
 * Exercises ResetPasswordActivity against the test server: reset() types the phone, reads the code
 * from the last text message the shadow SmsManager recorded, types the new password twice and
 * clicks reset. A known user ends with the new password's MD5 stored and the activity finishing
 * into LoginActivity; an unknown number shows the server's message and keeps the activity open.
 */
package com.dranerio.wisdomcampus;

import static com.dranerio.wisdomcampus.LoginActivityTest.click;
import static com.dranerio.wisdomcampus.LoginActivityTest.next;
import static com.dranerio.wisdomcampus.LoginActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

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
public class ResetPasswordActivityTest {
    private CampusServer server;
    private ActivityController<ResetPasswordActivity> controller;
    private ResetPasswordActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the server stops, the same order RegisterActivityTest
        // uses to unregister from SMSSDK's static handlers.
        controller.destroy();
        server.stop();
    }

    private void reset(String phone, String password) {
        type(a, R.id.phone_et, phone);
        click(a, R.id.verify_code_btn);
        // Non-digits are stripped so only the code is typed.
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        type(a, R.id.verify_code_et, text.replaceAll("\\D", ""));
        type(a, R.id.password_et, password);
        type(a, R.id.confirm_password_et, password);
        click(a, R.id.reset_btn);
    }

    @Test
    public void resetChangesPasswordOnServer() throws Exception {
        // The user is seeded with an MD5 hash, the form in which the server stores passwords.
        server.addUser("13600136000", MD5.encode("old123"), "李四");
        reset("13600136000", "new456");
        TestSupport.idleUntil(a::isFinishing);
        assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
        next(a, LoginActivity.class);
        assertEquals(MD5.encode("new456"), server.passwordOf("13600136000"));
    }

    @Test
    public void resetOfUnknownMobileShowsServerMessage() throws Exception {
        reset("13500135000", "new456");
        // The message comes from the server's answer, so the test idles until it appears instead
        // of checking right after the click.
        TestSupport.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
