/*
 * Tests WebPageModule, the activity hosting a web view with a uzBridge JavaScript interface,
 * against the test server. start() optionally grants the five startup permissions, builds the
 * activity and takes the WebView and bridge from its content frame; tests then send bridge events
 * as page script would and read results from Robolectric shadows: permission requests, started
 * activities and services, dialogs, toasts and the last evaluated JavaScript, which event() parses
 * back into the JSON given to uzOnEvent. setUp gives each test its own server and tearDown stops
 * it.
 */
package com.dranerio.wisdomcampus;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import campus.server.CampusServer;

import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.uzmap.pkg.openapi.ExternalActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class WebPageModuleTest {

    /**
     * The startup permissions in the order the module is expected to request them.
     */
    private static final String[] PERMS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, READ_CONTACTS, READ_PHONE_STATE};
    /**
     * Granted together once the location request has been answered.
     */
    private static final String[] LOCATION = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    private CampusServer server;
    private WebPageModule module;
    private WebView webView;
    private ExternalActivity.Bridge bridge;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebPageModule start(boolean grant) {
        if (grant) {
            shadowOf(app).grantPermissions(PERMS);
        }
        module = Robolectric.buildActivity(WebPageModule.class).setup().get();
        // The web view is taken as the first child of android.R.id.content, so wrapping it in
        // another view would break this lookup.
        webView = (WebView) ((ViewGroup) module.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (ExternalActivity.Bridge) shadowOf(webView).getJavascriptInterface("uzBridge");
        return module;
    }

    private JSONObject event(String name) throws Exception {
        // Expects a call of the form uzOnEvent('name', {...}) and returns the JSON between the
        // comma-space and the closing bracket.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "uzOnEvent('" + name + "', ";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs what is already posted to the main looper, such as dialogs shown after a permission
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRequestsPermissionsPromptsNotificationsAndOffersUpdate() throws Exception {
        // The server is restarted with one release so the start-up check has an update to offer.
        server.stop();
        server = TestSupport.startServer(new CampusServer.Release("2", 2, "2.0", "wc-2.0", "修复若干问题", new byte[]{1}));
        // Notifications are switched off so their prompt appears as well.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        start(false);

        ShadowActivity.PermissionsRequest request = shadowOf(module).getLastRequestedPermission();
        assertEquals(WebPageModule.PERMISSION_CODE, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Two dialogs are expected: the notification prompt first, then the update offer, whose
        // message is the text given to the Release.
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals("通知权限未打开", text(ShadowDialog.getShownDialogs().get(0), R.id.alertTitle));
        androidx.appcompat.app.AlertDialog update = (androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals("修复若干问题", text(update, android.R.id.message));
        // Accepting the update starts DownloadService with the release's file id in the fileId
        // extra.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("wc-2.0", service.getStringExtra("fileId"));
    }

    @Test
    public void deniedPermissionsAreRequestedAgainOrSentToSettings() {
        start(false);
        // Only CAMERA is denied, the -1 in the third slot; with a rationale due, the module shows
        // an explanation whose positive button asks for CAMERA alone.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        module.onRequestPermissionsResult(WebPageModule.PERMISSION_CODE, PERMS, new int[]{0, 0, -1, 0, 0});
        idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(module).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // Denied again with no rationale, the module opens the easypermissions settings screen for
        // a result with the request code checked below, and does not finish yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        ShadowActivity.IntentForResult settings = shadowOf(module).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(16061, settings.requestCode);
        assertFalse(module.isFinishing());
        // Returning cancelled from settings shows the missing-permission toast and only then
        // finishes the module.
        shadowOf(module).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("本应用程序没有获取必须的权限无法正常工作，请授权后重新打开", ShadowToast.getTextOfLatestToast());
        assertTrue(module.isFinishing());
    }

    @Test
    public void closeModalLogsOutAndBackIndexGoesToLogin() {
        TestSupport.loggedIn("u1", "t1");
        start(true);
        // closeModal clears the stored user, starts LoginActivity and finishes; a fresh module
        // sent backIndex while logged out also goes to login.
        bridge.sendEvent("closeModal", "{}");
        assertFalse(UserPreferences.isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
        assertTrue(module.isFinishing());

        start(true);
        bridge.sendEvent("backIndex", "{}");
        assertEquals(LoginActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
        assertTrue(module.isFinishing());
    }

    @Test
    public void openCamReturnsThePhotoToThePage() throws Exception {
        start(true);
        // openCam starts an activity for request code 301; the test builds CircleCameraActivity
        // from that same intent and takes a photo.
        bridge.sendEvent("openCam", "{}");
        ShadowActivity.IntentForResult started = shadowOf(module).getNextStartedActivityForResult();
        assertEquals(301, started.requestCode);

        CircleCameraActivity camera = Robolectric.buildActivity(CircleCameraActivity.class, started.intent).setup().get();
        camera.findViewById(R.id.take_photo_btn).performClick();
        idle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        String path = result.getStringExtra("file_path");
        // The camera writes a real file and returns its path as file_path.
        assertTrue(new File(path).isFile());

        // Feeding the camera result back makes the module send the page a faceRecognition event
        // with that path as userAvatar.
        shadowOf(module).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(path, event("faceRecognition").getString("userAvatar"));
    }

    @Test
    public void dlrsOpensBrowserChooserOrToastsWithoutBrowser() {
        start(true);
        String json = "{\"fileId\":\"f1\",\"loginUserId\":\"u1\",\"examResourceId\":\"e1\"}";
        // While no activity resolves the download URL, DLRS only toasts.
        bridge.sendEvent("DLRS", json);
        assertEquals("系统没有安装浏览器", ShadowToast.getTextOfLatestToast());

        // The URL joins the server address with fileId, loginUserId and examResourceId in that
        // order; a browser registered for exactly this VIEW intent makes the module start a
        // chooser wrapping it.
        Uri url = Uri.parse(server.url() + "api/h52/examResourceDownload/f1/u1/e1");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, url), browser);
        bridge.sendEvent("DLRS", json);
        Intent chooser = shadowOf(module).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getData());
    }

    @Test
    public void sendPositionAsksPermissionThenChecksLocationAndSendsPosition() throws Exception {
        start(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off and location not yet granted, sendPosition first asks for the
        // location permissions.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge.sendEvent("sendPosition", "{}");
        ShadowActivity.PermissionsRequest request = shadowOf(module).getLastRequestedPermission();
        assertEquals(WebPageModule.ACCESS_COARSE_LOCATION_PERMISSION_CODE, request.requestCode);
        // denied once: asked again, and the grant then goes on to the location
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, 0, 0, 0});
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        request = shadowOf(module).getLastRequestedPermission();

        shadowOf(app).grantPermissions(LOCATION);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        // After the grant, the two disabled providers make the module toast that location is
        // unavailable.
        assertEquals("定位服务不可用、请检查手机定位设置", ShadowToast.getTextOfLatestToast());

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        bridge.sendEvent("sendPosition", "{}");
        // The network provider alone is not enough; the module asks for GPS to be turned on.
        assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.5);
        location.setLongitude(114.25);
        // With GPS on and a simulated fix, sendPosition sends the coordinates to the page as
        // receivePosition once the looper runs.
        shadowOf(lm).simulateLocation(location);
        bridge.sendEvent("sendPosition", "{}");
        idle();
        JSONObject position = event("receivePosition");
        assertEquals(30.5, position.getDouble("latitude"), 0);
        assertEquals(114.25, position.getDouble("longitude"), 0);
    }
}
