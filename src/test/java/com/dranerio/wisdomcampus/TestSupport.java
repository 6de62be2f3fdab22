package com.dranerio.wisdomcampus;

import campus.server.CampusServer;

import com.dranerio.wisdomcampus.data.source.local.LocalUser;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.utils.http.RetrofitManager;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Shared by the tests: the campus server stand-in on 127.0.0.1 and waiting for its answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in and points the app's settings at it. */
    public static CampusServer startServer(CampusServer.Release... releases) throws Exception {
        CampusServer server = CampusServer.start(releases);
        System.setProperty("campus.server", server.url());
        System.setProperty("campus.web", server.url() + "app");
        return server;
    }

    /** Logs a seeded user in as LoginActivity would leave it: user stored and key set. */
    public static LocalUser loggedIn(String userID, String accessToken) {
        LocalUser user = LocalUser.builder().userID(userID).accesstoken(accessToken).userName("张三")
                .mobile("13800138000").logonTime(1L).orgType(1).build();
        UserPreferences.setUser(user);
        RetrofitManager.setKey(accessToken);
        return user;
    }

    /** Runs the main looper until the condition holds (background answers post to it), failing after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
