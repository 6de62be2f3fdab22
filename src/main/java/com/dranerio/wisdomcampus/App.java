/*
 * Keeps a static handle to the running Application and builds the encrypted user preferences store
 * at startup. It also counts started activities through lifecycle callbacks, so isForeground can
 * answer without asking the system. getInstance returns null until onCreate has run, and the
 * preferences store exists only after that point.
 */
package com.dranerio.wisdomcampus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;

public class App extends Application {
    /**
     * Assigned in onCreate and never cleared; null before the Application object has been created.
     */
    private static App instance;
    /**
     * 已启动（可见）的 Activity 个数
     */
    private int startedActivities;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The value returned by build() is discarded; withSaveAsSingleton(true) is what keeps the
        // store reachable afterwards, so this must run before any preferences are read.
        new EncryptedPreferences.Builder(this)
                .withPreferenceName("wisdomcampus_user")
                .withEncryptionPassword(getPackageName())
                .withSaveAsSingleton(true)
                .build();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Android starts the next activity before stopping the previous one. Going from A
                // to B, the count moves 1, 2, 1, so it does not drop to 0 during an in-app switch.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 应用是否在前台
     */
    public boolean isForeground() {
        // True while at least one activity is between onStart and onStop.
        return startedActivities > 0;
    }
}
