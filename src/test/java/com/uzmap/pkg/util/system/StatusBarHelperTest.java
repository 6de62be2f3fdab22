/*
 * Robolectric test that drives StatusBarHelper on a WebPageForReceiverModule Activity and reads
 * the effects back from the window. It checks the status bar colour, the light-status-bar bit,
 * three window flags and the content view's height. All steps share one Activity, so each
 * assertion also depends on the state the earlier calls left behind.
 */
package com.uzmap.pkg.util.system;

import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import com.dranerio.wisdomcampus.WebPageForReceiverModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StatusBarHelperTest {

    @Test
    public void barColourDarkIconsAndWindowFlags() {
        Activity activity = Robolectric.buildActivity(WebPageForReceiverModule.class).setup().get();
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        StatusBarHelper.setStatusBarColorAndTask(activity, Color.RED, Color.BLUE, true);
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Integer.MAX_VALUE colours are expected to leave the bar red from the previous call,
        // while false must clear the light-status-bar bit.
        StatusBarHelper.setStatusBarColorAndTask(activity, Integer.MAX_VALUE, Integer.MAX_VALUE, false);
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(0, decor.getSystemUiVisibility() & SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Each setter runs once with true and then with false, so the same mask check proves both
        // setting and clearing of the flags.
        for (boolean on : new boolean[]{true, false}) {
            StatusBarHelper.setFullScreen(activity, on, false);
            StatusBarHelper.setKeepScreenOn(activity, on);
            StatusBarHelper.setSecure(activity, on);
            int all = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON | FLAG_SECURE;
            assertEquals(on ? all : 0, window.getAttributes().flags & all);
        }

        StatusBarHelper.setTranslucentStatusBar(activity);
        // Translucency is expected to come from a transparent bar colour, not from
        // FLAG_TRANSLUCENT_STATUS.
        assertEquals(0, window.getAttributes().flags & FLAG_TRANSLUCENT_STATUS);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        View content = activity.findViewById(android.R.id.content);
        // The height check below holds only after the work queued on the main thread has run.
        ShadowLooper.idleMainLooper();
        assertNotEquals(MATCH_PARENT, content.getLayoutParams().height);
        // restoreDisplay is expected to put the content height back to MATCH_PARENT.
        StatusBarHelper.restoreDisplay(activity);
        assertEquals(MATCH_PARENT, content.getLayoutParams().height);
    }
}
