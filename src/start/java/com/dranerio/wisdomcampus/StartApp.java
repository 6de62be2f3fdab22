/*
 * Robolectric entry point that starts a local CampusServer with one release and points the
 * campus.server and campus.web properties at it. It then builds LoginActivity through setup and
 * prints the server URL and the screen title. Last, it dumps the content view depth-first,
 * printing EditTexts as their bracketed hint and other TextViews as their text. The properties are
 * set before the activity is built, so any request it makes goes to the local server.
 */
package com.dranerio.wisdomcampus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import campus.server.CampusServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: the campus server stand-in on 127.0.0.1, the settings pointed at it,
 * then the launcher (LoginActivity); prints what the screen shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CampusServer server = CampusServer.start(new CampusServer.Release("1", 1, "1.0", "wisdomcampus-1.0", "首个版本", new byte[0]));
        System.setProperty("campus.server", server.url());
        System.setProperty("campus.web", server.url() + "app");
        // setup() runs create, start, resume and visible, so the form is inflated unless a stored
        // login sends the activity straight to the main module.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("campus server: " + server.url());
        System.out.println("screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        server.stop();
    }

    private static void print(View view) {
        // EditText extends TextView, so it must be checked first; otherwise its text would be
        // printed instead of its hint.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Recurses through child groups; views that are neither text views nor groups print
            // nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
