/*
 * Hosts the app's HTML5 pages in an activity and bridges named page events to native Android
 * features. On creation it requests the storage, camera, contacts and phone-state permissions,
 * prompts if notifications are off, registers handlers for events sent by the page (logout,
 * camera, resource download, return to login, location), and checks the server for a newer app
 * version. Results go back to the page through sendEventToH5: a location fix as "receivePosition"
 * and a camera result as "faceRecognition". Permission results pass through EasyPermissions, which
 * calls onPermissionsDenied or the method annotated with the matching request code.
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

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.Html5EventListener;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.dranerio.wisdomcampus.data.source.AppRepository;
import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.impl.AppRepositoryImpl;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.data.source.remote.AppVersion;
import com.dranerio.wisdomcampus.utils.AppUtils;
import com.dranerio.wisdomcampus.utils.LocationUtils;
import com.dranerio.wisdomcampus.utils.LogUtil;
import com.dranerio.wisdomcampus.utils.http.RetrofitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主模块
 */
public class WebPageModule extends ExternalActivity implements EasyPermissions.PermissionCallbacks {

    public static final int ACCESS_COARSE_LOCATION_PERMISSION_CODE = 667;
    private AppRepository mAppRepository;
    /**
     * Asked for at startup by checkPermission and checked again when the user returns from the app
     * settings screen. Location is kept in a separate array so it is only requested when the page
     * asks for a position.
     */
    private static String[] PERMISSIONS =
            {
                    WRITE_EXTERNAL_STORAGE,
                    READ_EXTERNAL_STORAGE,
                    CAMERA,
                    READ_CONTACTS, READ_PHONE_STATE
            };
    /**
     * All four must be held before sendPosition starts a location request.
     */
    private static final String[] LOCATION_PERMISSIONS =
            {
                    ACCESS_COARSE_LOCATION,
                    ACCESS_FINE_LOCATION,
                    ACCESS_NETWORK_STATE,
                    ACCESS_WIFI_STATE
            };

    /**
     * Builds an explicit intent with NEW_TASK and CLEAR_TASK, so any existing task is cleared and
     * this activity starts a fresh one, and the caller may pass a non-activity context. Extras of
     * the given intent are copied over; a null intent passes none.
     */
    public static void startActivity(Context context, Intent intent) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, WebPageModule.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (intent != null) {
            mIntent.putExtras(intent);
        }

        context.startActivity(mIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppRepository = new AppRepositoryImpl(this);
        // The permission request does not block, so the notification dialog below is shown
        // whatever its outcome.
        checkPermission();
        // Notifications are a per-app setting rather than a runtime permission, so they are
        // checked through NotificationManagerCompat. Choosing "是" opens the app details settings
        // page.
        if (!isNotificationEnabled(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("通知权限未打开")
                    .setMessage("为了您更好的使用本应用，是否去打开通知权限")
                    .setPositiveButton("是", (dialog, which) -> intentToNotification(this))
                    .setNegativeButton("否", (dialog, which) -> dialog.dismiss()).create().show();
        }
        // Logs the user out by clearing the stored user, opening the login screen and finishing
        // this activity, so Back does not return here.
        addHtml5EventListener(new Html5EventListener("closeModal") {
            @Override
            public void onReceive(WebViewProvider webView, Object obj) {
                UserPreferences.setUser(null);
                Intent loginIntent = new Intent();
                loginIntent.setClass(WebPageModule.this, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loginIntent);
                finish();
            }
        });
        // The captured result comes back in onActivityResult under CIRCLE_CAMERA_REQUEST_CODE.
        addHtml5EventListener(new Html5EventListener("openCam") {
            @Override
            public void onReceive(WebViewProvider webView, Object obj) {
                Intent it = new Intent();
                it.setClass(WebPageModule.this, CircleCameraActivity.class);
                startActivityForResult(it, CIRCLE_CAMERA_REQUEST_CODE);
            }
        });
        // The payload must be a JSON string with fileId, loginUserId and examResourceId. If any
        // key is missing, a JSONException is printed and no download starts.
        addHtml5EventListener(new Html5EventListener("DLRS") {
            @Override
            public void onReceive(WebViewProvider webView, Object obj) {
                LogUtil.i(obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    String fileId = jsonObject.getString("fileId");
                    String loginUserId = jsonObject.getString("loginUserId");
                    String examResourceId = jsonObject.getString("examResourceId");
                    downloadFile(fileId, loginUserId, examResourceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns to the login screen but, unlike closeModal, keeps the stored user.
        addHtml5EventListener(new Html5EventListener("backIndex") {
            @Override
            public void onReceive(WebViewProvider webView, Object obj) {
                LoginActivity.startActivity(WebPageModule.this, null);
                finish();
            }
        });
        // With all location permissions held, the request starts at once. Otherwise
        // EasyPermissions asks for them under ACCESS_COARSE_LOCATION_PERMISSION_CODE, and on grant
        // locationPermissionGranted retries.
        addHtml5EventListener(new Html5EventListener("sendPosition") {
            @Override
            public void onReceive(WebViewProvider webView, Object obj) {
                if (EasyPermissions.hasPermissions(WebPageModule.this, LOCATION_PERMISSIONS)) {
                    requestLocation();
                } else {
                    EasyPermissions.requestPermissions(WebPageModule.this, "需要获取定位权限", ACCESS_COARSE_LOCATION_PERMISSION_CODE, LOCATION_PERMISSIONS);
                }
            }
        });
        // Compares the server version with the installed version code. For example, server 12
        // against installed 11 shows the upgrade dialog, while 11 or lower shows nothing. Failures
        // are ignored.
        mAppRepository.appVersion(new RepositoryCallBack<AppVersion>() {
            @Override
            public void succeed(AppVersion appVersion) {
                if (appVersion.getVersion() > AppUtils.getVersionCode(WebPageModule.this)) {
                    // The callback can arrive after the activity has started finishing, and a
                    // dialog must not be shown on a finishing activity.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(WebPageModule.this)
                                .setTitle("有新的版本是否升级")
                                .setMessage(appVersion.getUpdateContent())
                                .setPositiveButton("是", (dialog, which) -> {
                                    // "是" starts DownloadService with the new version's file id;
                                    // "否" only closes the dialog.
                                    DownloadService.startService(WebPageModule.this, appVersion.getFileId());
                                })
                                .setNegativeButton("否", (dialog, which) -> {
                                }).create().show();
                    }
                }
            }

            @Override
            public void failed(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any location listener still registered, for example when a request is pending as
        // the activity closes.
        LocationUtils.unregister(this);
    }

    /**
     * 请求定位
     */
    private void requestLocation() {
        //检查定位服务是否开启
        if (!LocationUtils.isLocationEnabled(this)) {
            // Checks run in order: the location service first, then GPS specifically. A listener
            // is registered only when both are on.
            Toast.makeText(this, "定位服务不可用、请检查手机定位设置", Toast.LENGTH_SHORT).show();
        } else if (!LocationUtils.isGpsEnabled(this)) {
            Toast.makeText(this, "请打开GPS", Toast.LENGTH_SHORT).show();
        } else {
            // Whichever of the two location callbacks fires first sends its location and
            // unregisters the listener, so one request reports at most one fix. If the last known
            // location is null, nothing is sent and the listener is still removed.
            LocationUtils.register(this, 500, 0, new LocationUtils.OnLocationChangeListener() {
                @Override
                public void getLastKnownLocation(Location location) {
                    receivePosition(location);
                    LocationUtils.unregister(WebPageModule.this);
                }

                @Override
                public void onLocationChanged(Location location) {
                    receivePosition(location);
                    LocationUtils.unregister(WebPageModule.this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    // Provider status changes are only logged.
                    LogUtil.d(provider + " " + status + " " + extras);
                }
            });
        }
    }

    /**
     * 接收位置
     */
    private void receivePosition(Location location) {
        // A null location sends nothing to the page.
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LogUtil.d("纬度：" + latitude + "经度：" + longitude);
        // Posting to the UI thread means the event is sent from there, whatever thread delivered
        // the location. The payload looks like {"latitude": 39.9, "longitude": 116.4}, and JSON
        // errors are swallowed.
        runOnUiThread(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                sendEventToH5("receivePosition", jsonObject);
            } catch (JSONException e) {

            }
        });
    }

    /**
     * 0x029A is 666. This is the request code for the startup permissions, and onPermissionsDenied
     * reuses whatever code it receives.
     */
    public static final int PERMISSION_CODE = 0x029A;
    /**
     * The settings screen opened by AppSettingsDialog returns with this code, handled in
     * onActivityResult.
     */
    private static final int APP_SETTINGS_REQUEST_CODE = AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE;
    private static final int CIRCLE_CAMERA_REQUEST_CODE = 301;
    public static final String PERMISSION_TIP = "为了正常使用，请允许应用的、读写存储、相机、联系人、定位、获取手机状态等权限!";
    /**
     * Requests all startup permissions, with PERMISSION_TIP as the rationale, but only if at least
     * one is missing.
     */
    private void checkPermission() {
        if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, PERMISSION_TIP, PERMISSION_CODE, PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied
        // and to this object's @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing extra is needed here, because the location flow continues through the annotated
     * method.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Applies to both startup and location denials. If any permission is permanently denied,
        // the settings dialog is shown and the return is handled in onActivityResult. Otherwise
        // only the denied permissions are requested again under the same code, which repeats until
        // the user grants them or denies them permanently.
        if (perms != null && perms.size() != 0) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("应用权限被禁止")
                        .setRationale("本应用程序没有获取必须的权限可能无法正常工作。\n" +
                                " 为了正常使用，请允许应用的、读写存储、相机、联系人，获取手机状态权限。\n" +
                                "打开app设置界面，修改app权限。")
                        .build()
                        .show();
            } else {
                EasyPermissions.requestPermissions(this, PERMISSION_TIP, requestCode, perms.toArray(new String[]{}));
            }
        }
    }

    /**
     * EasyPermissions calls this once every location permission under that code is granted.
     */
    @AfterPermissionGranted(ACCESS_COARSE_LOCATION_PERMISSION_CODE)
    private void locationPermissionGranted() {
        requestLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case APP_SETTINGS_REQUEST_CODE: { //从应用设置页返回
                // Only the startup permissions are rechecked. If any is still missing, the
                // activity shows a toast and closes.
                if (!EasyPermissions.hasPermissions(this, PERMISSIONS)) {
                    Toast.makeText(this, "本应用程序没有获取必须的权限无法正常工作，请授权后重新打开", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            case CIRCLE_CAMERA_REQUEST_CODE: { //人脸识别登录
                // On RESULT_OK, the "file_path" extra is forwarded as "userAvatar". A cancelled
                // capture sends nothing.
                if (resultCode == RESULT_OK) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userAvatar", data.getExtras().get("file_path"));
                        sendEventToH5("faceRecognition", jsonObject);
                    } catch (JSONException e) {
                    }
                }
                break;
            }
        }
    }

    /**
     * 下载考试资源
     */
    public void downloadFile(String fileId, String loginUserId, String examResourceId) {
        // Joins the server base URL with the three values as path segments, unencoded. For
        // example, fileId "a1", user "u2" and resource "r3" give
        // <base>api/h52/examResourceDownload/a1/u2/r3, which is then handed to a browser.
        openBrowser(this, RetrofitManager.serverUrl() + "api/h52/examResourceDownload/" + fileId + "/" + loginUserId + "/" + examResourceId);
    }

    /**
     * Extracts a file name from Content-Disposition. For `attachment;fileName=a%20b.pdf`, the
     * prefix is removed and there is no "; " to split on, so decoding gives "a b.pdf". For
     * `attachment; filename="r.pdf"`, the split yields a second part, and "filename=" and the
     * quotes are stripped to give r.pdf. A missing or empty header returns "". URLDecoder also
     * turns "+" into a space.
     */
    private static String getHeaderFileName(Response response) {
        String dispositionHeader = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(dispositionHeader)) {
            dispositionHeader = dispositionHeader.replace("attachment;fileName=", "");
            dispositionHeader = dispositionHeader.replace("attachment;filename=", "");
            dispositionHeader = dispositionHeader.replace("fileName*=utf-8", "");
            dispositionHeader = dispositionHeader.replace("filename*=utf-8", "");
            String[] strings = dispositionHeader.split("; ");
            if (strings.length > 1) {
                dispositionHeader = strings[1].replace("filename=", "");
                dispositionHeader = dispositionHeader.replace("\"", "");
            }
            try {
                return URLDecoder.decode(dispositionHeader, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return dispositionHeader;
            }
        }
        return "";
    }

    /**
     * 开启一个新的浏览器进行下载
     */
    public static void openBrowser(Context context, String downloadUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadUrl));
        // Without this check, startActivity would throw ActivityNotFoundException when nothing can
        // handle a VIEW intent. The chooser lets the user pick which browser downloads. The toast
        // uses the application context so it does not hold the caller.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Intent chooserIntent = Intent.createChooser(intent, "请选择浏览器进行下载");
            context.startActivity(chooserIntent);
        } else {
            Toast.makeText(context.getApplicationContext(), "系统没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断通知权限是否开启
     */
    public static boolean isNotificationEnabled(Context context) {
        // False when the user has turned off notifications for this app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 跳转到应用详情设置页以开启通知权限
     */
    public static void intentToNotification(Context context) {
        Intent intent = new Intent();
        // NEW_TASK allows calling this from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings page at this app's own details.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
