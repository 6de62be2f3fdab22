/*
 * Tests the imageSelect module inside a WebPageModule page: callModule on the uzBridge starts
 * select or crop, the test answers the camera, album or crop activity the module started, and
 * reads the uzOnCallback JavaScript it then evaluated. Fields are initialised for each test
 * instance, so every test begins with a fresh page whose startup permissions are already granted.
 * saveTo uses reflection to point the module instance's savePath, found in ExternalActivity's
 * private modules map, at a writable folder; the tests call it only after a first callModule on
 * imageSelect.
 */
package com.lorlezo.main;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import com.dranerio.wisdomcampus.R;
import com.dranerio.wisdomcampus.WebPageModule;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest {

    /**
     * Field initialisers run in declaration order, so the page exists before webView and bridge
     * are read from it.
     */
    private final Activity activity = startGranted();
    private final UZWebView webView = (UZWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    private final ExternalActivity.Bridge bridge = (ExternalActivity.Bridge) shadowOf(webView).getJavascriptInterface("uzBridge");
    /**
     * A 4x4 bitmap under the data extra, the form in which a camera capture returns its thumbnail.
     */
    private final Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

    private static Activity startGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, READ_CONTACTS, READ_PHONE_STATE);
        return Robolectric.buildActivity(WebPageModule.class).setup().get();
    }

    /** Points the page's module at a folder of this machine (its /sdcard/ can't be written here). */
    private File saveTo(String folder) throws Exception {
        Field modules = ExternalActivity.class.getDeclaredField("modules");
        Field savePath = imageSelect.class.getDeclaredField("savePath");
        modules.setAccessible(true);
        savePath.setAccessible(true);
        // modules maps a module name to its instance; the folder string is used as given, so
        // callers end it with a slash.
        savePath.set(((Map<?, ?>) modules.get(activity)).get("imageSelect"), folder);
        return new File(folder);
    }

    private String answer(int requestCode, Intent data) {
        // Checks the request code of the activity the module started, answers it with RESULT_OK
        // and the data, and returns the JavaScript the module evaluated in response.
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void select(int button) {
        bridge.callModule("imageSelect", "select", "{}", "cb1");
        activity.findViewById(button).performClick();
        // The popup's buttons are gone after any click, so the lookup must return null.
        assertNull(activity.findViewById(button));
    }

    @Test
    public void selectPopupCameraOrAlbum_noDataCode3() throws Exception {
        select(R.id.btn_cancel);
        File folder = saveTo(activity.getCacheDir() + "/");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        select(R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        // The camera answer, request code 1, is saved as a file whose name starts with IS, and the
        // callback JSON carries its path with each slash escaped as \/.
        String js = answer(1, photo);
        String image = folder.listFiles((dir, name) -> name.startsWith("IS"))[0].getPath();
        assertTrue(js, js.startsWith("uzOnCallback('cb1', {\"status\":true,\"image\":\"" + image.replace("/", "\\/")));
        select(R.id.btn_pick_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        // An album answer, request code 0, with a content URI also succeeds.
        js = answer(0, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertTrue(js, js.contains("\"status\":true"));
        select(R.id.btn_camera);
        // A camera answer without data fails with code 3.
        js = answer(1, new Intent());
        assertTrue(js, js.contains("\"status\":false") && js.contains("\"code\":3"));
    }

    @Test
    public void cropPathOrLastSelected_minImage_noDataCode2() throws Exception {
        // A given imgPath is sent to the crop activity as a file URI; the crop answer, request
        // code 2, is written to a file whose name starts with min_.
        bridge.callModule("imageSelect", "crop", "{\"imgPath\":\"/sdcard/a.png\"}", "cb2");
        File folder = saveTo(activity.getCacheDir() + "/");
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("file:///sdcard/a.png", crop.getDataString());
        String js = answer(2, photo);
        String image = folder.listFiles((dir, name) -> name.startsWith("min_"))[0].getPath();
        assertTrue(js, js.startsWith("uzOnCallback('cb2', {\"status\":true,\"image\":\"" + image.replace("/", "\\/")));

        select(R.id.btn_cancel);
        // An empty imgPath makes crop use a file URI in the save folder whose name starts with IS.
        bridge.callModule("imageSelect", "crop", "{\"imgPath\":\"\"}", "cb3");
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult().intent.getDataString().startsWith("file://" + folder + "/IS"));
        // A crop answer without data fails with code 2.
        js = answer(2, new Intent());
        assertTrue(js, js.contains("\"status\":false") && js.contains("\"code\":2"));

        // a crop that can't be written is no success
        saveTo(folder + "/missing/");
        // Nothing creates the missing folder, so the cropped bitmap has nowhere to be written.
        bridge.callModule("imageSelect", "crop", "{\"imgPath\":\"/sdcard/a.png\"}", "cb4");
        js = answer(2, photo);
        assertTrue(js, js.contains("\"status\":false") && js.contains("\"code\":2"));
    }
}
