/*
 * Feeds JPush broadcast intents straight into MyReceiver.onReceive and checks the results: device
 * info reaches the server only for a logged-in user, opened notifications are routed by type to a
 * page, to the login screen or nowhere, and received messages are only logged. receive() builds
 * action and extra names from the JPush prefixes, opened() takes the next activity the application
 * was asked to start, and logged() searches log entries under the MyReceiver tag. Login state
 * comes either from TestSupport.loggedIn or from a real login against the test server.
 */
package com.dranerio.wisdomcampus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import campus.server.CampusServer;
import cn.jpush.android.api.JPushInterface;

import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.impl.UserRepositoryImpl;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.data.source.remote.User;
import com.uzmap.pkg.openapi.ExternalActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String action, String key, String value) {
        // The action becomes, for example, cn.jpush.android.intent.NOTIFICATION_OPENED and the key
        // cn.jpush.android.EXTRA.
        new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android." + key, value));
    }

    private Intent opened(String extra) {
        receive("NOTIFICATION_OPENED", "EXTRA", extra);
        // getNextStartedActivity removes the intent it returns and gives null when none is queued,
        // which is how the tests assert that a broadcast started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent opened(int type) {
        // For type 3 the extra is {"id":"m3","type":3}, so the started page can be checked for id
        // m3 and type 3.
        return opened("{\"id\":\"m" + type + "\",\"type\":" + type + "}");
    }

    private static void assertStarts(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("MyReceiver").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void registrationSavesDeviceInfoOnlyWhenLoggedIn() throws Exception {
        CampusServer server = TestSupport.startServer();
        // This first registration arrives before any login, so the server must hold no device info
        // for the id.
        String regId = JPushInterface.getRegistrationID(app);
        receive("REGISTRATION", "REGISTRATION_ID", regId);
        assertNull(server.deviceInfo(regId));

        server.addUser("139", "pw", "李四");
        new UserRepositoryImpl(app).login("139", "pw", new RepositoryCallBack<User>() {
            public void succeed(User result) { }
            public void failed(String errMsg) { }
            public void onComplete() { }
        });
        // The login answer is delivered through the main looper, so the test idles until the user
        // is stored before sending the second registration.
        TestSupport.idleUntil(UserPreferences::isLogin);
        receive("REGISTRATION", "REGISTRATION_ID", regId);
        TestSupport.idleUntil(() -> server.deviceInfo(regId) != null);
        // The stored record holds the registration id, an empty remark, the logged-in user's id
        // and the name the server was seeded with.
        assertEquals(Map.of("deviceId", regId, "remark", "", "userId", UserPreferences.getUserId(), "userName", "李四"),
                server.deviceInfo(regId));
        server.stop();
    }

    @Test
    public void openedTypeNOpensItsPage() {
        // Index n gives the word used in the asset name, so type 4 expects typeFour.html.
        String[] names = {"Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten"};
        TestSupport.loggedIn("u1", "t1");
        for (int n = 0; n <= 10; n++) {
            Intent intent = opened(n);
            assertStarts(WebPageForReceiverModule.class, intent);
            assertEquals("file:///android_asset/widget/html/type" + names[n] + ".html", intent.getStringExtra("startUrl"));
            assertEquals("m" + n, intent.getStringExtra("id"));
            // The default of -2 makes a missing type extra fail the check instead of matching any
            // tested type.
            assertEquals(n, intent.getIntExtra("type", -2));
        }
    }

    @Test
    public void openedLoginOnlyInBackground_badOrUnknownNothing() {
        TestSupport.loggedIn("u1", "t1");
        // Type -1 leads to login even while logged in; type 11 and a non-JSON extra start nothing,
        // and the latter logs a parse message.
        assertStarts(LoginActivity.class, opened(-1));
        assertNull(opened(11));
        assertNull(opened("not json"));
        assertTrue(logged("not a valid json"));
        // Once logged out, even a page type such as 3 leads to login.
        UserPreferences.setUser(null);
        assertStarts(LoginActivity.class, opened(3));

        // With a LoginActivity created and any queued starts cleared, neither a type-3
        // notification while logged out nor a -1 after logging back in starts anything.
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        assertNull(opened(3));
        TestSupport.loggedIn("u1", "t1");
        assertNull(opened(-1));
    }

    private Intent backIndex() {
        ExternalActivity page = Robolectric.buildActivity(WebPageForReceiverModule.class).setup().get();
        // The page's WebView is the first child of the content frame; its uzBridge interface lets
        // the test send the backIndex event as page script would.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((ExternalActivity.Bridge) shadowOf(webView).getJavascriptInterface("uzBridge")).sendEvent("backIndex", null);
        assertTrue(page.isFinishing());
        // The next screen is started from the page itself, so it is read from the page's shadow
        // rather than the application's.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void pageBackIndexGoesToMainOrLogin() {
        TestSupport.loggedIn("u7", "tok7");
        Intent main = backIndex();
        assertStarts(WebPageModule.class, main);
        // The main screen receives the stored access token and user id as extras.
        assertEquals("tok7", main.getStringExtra("accesstoken"));
        assertEquals("u7", main.getStringExtra("userID"));
        UserPreferences.setUser(null);
        assertStarts(LoginActivity.class, backIndex());
    }

    @Test
    public void receivedAreOnlyLogged() {
        TestSupport.loggedIn("u1", "t1");
        receive("MESSAGE_RECEIVED", "MESSAGE", "hi");
        receive("NOTIFICATION_RECEIVED", "EXTRA", "{\"type\":1}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Neither broadcast starts an activity; each only writes its log line, and the
        // notification's extras are echoed in it.
        assertTrue(logged("下来的自定义消息") && logged("下来的通知") && logged("extras : {\"type\":1}"));
    }
}
