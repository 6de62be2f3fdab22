/*
 * Checks rules the data layer keeps outside any screen: the user and push preferences round-trip,
 * the password and mobile patterns, and how UserRepositoryImpl.login reports success, a server
 * error message and a network failure. Calls records the outcome of one repository call, and
 * login() waits for it by idling the main looper through TestSupport.
 */
package com.dranerio.wisdomcampus;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import campus.server.CampusServer;

import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.impl.UserRepositoryImpl;
import com.dranerio.wisdomcampus.data.source.local.LocalUser;
import com.dranerio.wisdomcampus.data.source.local.prefs.AppPreferences;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.data.source.remote.User;
import com.dranerio.wisdomcampus.utils.MD5;
import com.dranerio.wisdomcampus.utils.RegexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Keeps the value from succeed or failed; done is volatile so the polling condition in
     * idleUntil sees a write made from another thread.
     */
    static class Calls<T> implements RepositoryCallBack<T> {
        T result;
        String error;
        volatile boolean done;

        public void succeed(T r) {
            result = r;
            done = true;
        }

        public void failed(String e) {
            error = e;
            done = true;
        }

        public void onComplete() {
        }
    }

    @Test
    public void preferencesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        // Starts with no stored user: not logged in and getUser returns null.
        assertFalse(UserPreferences.isLogin());
        assertNull(UserPreferences.getUser());
        LocalUser user = new LocalUser("10.0.0.1", 5L, "tok", "u7", "王五", 2, "ww", "13800138000");
        UserPreferences.setUser(user);
        assertEquals(user, UserPreferences.getUser());
        assertTrue(UserPreferences.isLogin());
        assertEquals("tok", UserPreferences.getKey());
        assertEquals("u7", UserPreferences.getUserId());
        // clear() logs out and leaves the key as an empty string, not null.
        UserPreferences.clear();
        assertFalse(UserPreferences.isLogin());
        assertEquals("", UserPreferences.getKey());
        // Push is off until it is set.
        assertFalse(AppPreferences.getPush(context));
        AppPreferences.setPush(context, true);
        assertTrue(AppPreferences.getPush(context));
        AppPreferences.setPush(context, false);
        assertFalse(AppPreferences.getPush(context));
    }

    @Test
    public void passwordAndMobileRules() {
        // Passwords are 6 to 16 letters or digits: 6 and 16 characters pass, 5 and 17 fail, and a
        // symbol such as ! fails.
        assertTrue(RegexUtil.isPassword("aB3456"));
        assertTrue(RegexUtil.isPassword("abcdefgh12345678"));
        assertFalse(RegexUtil.isPassword("aB345"));
        assertFalse(RegexUtil.isPassword("abcdefgh123456789"));
        assertFalse(RegexUtil.isPassword("abc12!"));
        assertFalse(RegexUtil.isPassword(null));
        // Mobiles starting 13 or 19 with 11 digits pass; 12, a leading 2, 10 digits, 12 digits and
        // null all fail.
        assertTrue(RegexUtil.isMobileExact("13012345678"));
        assertTrue(RegexUtil.isMobileExact("19912345678"));
        assertFalse(RegexUtil.isMobileExact("12012345678"));
        assertFalse(RegexUtil.isMobileExact("23012345678"));
        assertFalse(RegexUtil.isMobileExact("1301234567"));
        assertFalse(RegexUtil.isMobileExact("130123456789"));
        assertFalse(RegexUtil.isMobileExact(null));
    }

    private Calls<User> login(String password) throws InterruptedException {
        Calls<User> calls = new Calls<>();
        new UserRepositoryImpl(RuntimeEnvironment.getApplication())
                .login("13800138000", MD5.encode(password), calls);
        TestSupport.idleUntil(() -> calls.done);
        return calls;
    }

    @Test
    public void remoteSubscriberSucceedsFailsWithMessageAndOnNetworkError() throws Exception {
        CampusServer server = TestSupport.startServer();
        server.addUser("13800138000", MD5.encode("abc123"), "张三");
        Calls<User> ok = login("abc123");
        assertEquals("13800138000", ok.result.getMobile());
        // A wrong password delivers the server's message through failed(); with the server
        // stopped, the same call fails with the network message instead.
        Calls<User> wrong = login("abc124");
        assertEquals("用户名或密码错误", wrong.error);
        server.stop();
        assertEquals("网络异常，请稍后重试", login("abc123").error);
    }
}
