package com.lorlezo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.dranerio.wisdomcampus.R;
import com.dranerio.wisdomcampus.WebPageForReceiverModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest {

    private final Activity activity = Robolectric.buildActivity(WebPageForReceiverModule.class).setup().get();
    private final UZWebView webView = (UZWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    private final imageSelect module = new imageSelect(webView);
    private final Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

    private String answer(int requestCode, Intent data) {
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void select(int button) {
        module.jsmethod_select(new UZModuleContext(webView, new JSONObject(), "cb1"));
        activity.findViewById(button).performClick();
        assertNull(activity.findViewById(button));
    }

    @Test
    public void selectPopupCameraOrAlbum_noDataCode3() {
        select(R.id.btn_cancel);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        select(R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        String js = answer(1, photo);
        assertTrue(js, js.startsWith("uzOnCallback('cb1', {\"status\":true,\"image\":\"\\/sdcard\\/IS"));
        select(R.id.btn_pick_photo);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        js = answer(0, new Intent().setData(Uri.parse("content://media/external/images/1")));
        assertTrue(js, js.contains("\"status\":true"));
        select(R.id.btn_camera);
        js = answer(1, new Intent());
        assertTrue(js, js.contains("\"status\":false") && js.contains("\"code\":3"));
    }

    @Test
    public void cropPathOrLastSelected_minImage_noDataCode2() throws Exception {
        module.jsmethod_crop(new UZModuleContext(webView, new JSONObject().put("imgPath", "/sdcard/a.png"), "cb2"));
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("file:///sdcard/a.png", crop.getDataString());
        String js = answer(2, photo);
        assertTrue(js, js.startsWith("uzOnCallback('cb2', {\"status\":true,\"image\":\"\\/sdcard\\/min_"));

        select(R.id.btn_cancel);
        module.jsmethod_crop(new UZModuleContext(webView, new JSONObject(), "cb3"));
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult().intent.getDataString().startsWith("file:///sdcard/IS"));
        js = answer(2, new Intent());
        assertTrue(js, js.contains("\"status\":false") && js.contains("\"code\":2"));
    }
}
