/*
 * Handles push broadcasts: it logs each intent's extras, then acts according to the intent's
 * action. A registration broadcast sends the push registration id to the user repository when a
 * user is logged in. Received messages and notifications are only logged. An opened notification
 * becomes an activity launch whose target depends on login state, foreground state and the numeric
 * type in the notification's JSON extras. Login and foreground state are read from UserPreferences
 * and App; the class keeps only a cached NotificationManager.
 */
package com.dranerio.wisdomcampus;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.common.base.Strings;
import com.dranerio.wisdomcampus.data.source.RepositoryCallBack;
import com.dranerio.wisdomcampus.data.source.UserRepository;
import com.dranerio.wisdomcampus.data.source.impl.UserRepositoryImpl;
import com.dranerio.wisdomcampus.data.source.local.LocalUser;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;
import com.dranerio.wisdomcampus.utils.LogUtil;

import org.json.JSONObject;

import java.util.Iterator;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private NotificationManager nm;

    public void onReceive(Context context, Intent intent) {
        // Looked up from the first context and reused for later broadcasts to this receiver
        // instance.
        if (this.nm == null) {
            this.nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        // Builds a one-line dump of all extras for the log; for example, extras {id=5} give
        // "[id:5,]", with a comma after every entry.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<String> keyIterator = bundle.keySet().iterator();

        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            sb.append(key + ":");
            sb.append(bundle.get(key));
            sb.append(",");
        }

        sb.append("]");
        LogUtil.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + sb.toString());
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            LogUtil.d(TAG, "JPush 用户注册成功");
            if (UserPreferences.isLogin()) {
                LocalUser localUser = UserPreferences.getUser();
                UserRepository userRepository = new UserRepositoryImpl(context);
                String deviceID = JPushInterface.getRegistrationID(context);
                // Nothing is sent while the registration id is null or empty; the callback ignores
                // success and failure alike, so a failed upload is not retried here.
                if (!Strings.isNullOrEmpty(deviceID)) {
                    userRepository.saveDeviceInfo(deviceID, "", localUser.getUserID(), localUser.getUserName(), new RepositoryCallBack<Void>() {
                        public void onComplete() {
                        }

                        public void succeed(Void data) {
                        }

                        public void failed(String message) {
                        }
                    });
                }
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            LogUtil.d(TAG, "接受到推送下来的自定义消息");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtil.d(TAG, "接受到推送下来的通知");
            this.receivingNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.d(TAG, "用户点击打开了通知");
            this.openNotification(context, bundle);
        } else {
            LogUtil.d(TAG, "Unhandled intent - " + intent.getAction());
        }

    }

    /**
     * Only logs the title, the alert text and the raw extras; nothing is shown or stored.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        LogUtil.d(TAG, " title : " + bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        LogUtil.d(TAG, "message : " + bundle.getString("cn.jpush.android.ALERT"));
        LogUtil.d(TAG, "extras : " + bundle.getString("cn.jpush.android.EXTRA"));
    }

    private void openNotification(Context context, Bundle bundle) {
        int type;
        String id;
        try {
            // optString and optInt return "" and 0 for missing keys, so extras {"id":"7"} with no
            // type open the type-0 page. Any exception while parsing, such as text that is not
            // JSON, is logged and the tap is dropped.
            JSONObject extrasJson = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
            id = extrasJson.optString("id");
            type = extrasJson.optInt("type");
        } catch (Exception e) {
            LogUtil.w(TAG, "Unexpected: extras is not a valid json", e);
            return;
        }

        if (UserPreferences.isLogin()) {
            Intent intent = new Intent();
            // Defaults to the web page screen; only the -1 branch below switches the target to
            // LoginActivity.
            intent.setClass(context, WebPageForReceiverModule.class);
            intent.putExtra("id", id);
            intent.putExtra("type", type);
            switch(type) {
                // Type -1 opens LoginActivity, still carrying id and type, only when the app is in
                // the background; in the foreground the tap does nothing.
                case -1:
                    if (!App.getInstance().isForeground()) {
                        intent.setClass(context, LoginActivity.class);
                        break;
                    }

                    return;
                case 0:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeZero.html");
                    break;
                case 1:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeOne.html");
                    break;
                case 2:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeTwo.html");
                    break;
                case 3:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeThree.html");
                    break;
                case 4:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeFour.html");
                    break;
                case 5:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeFive.html");
                    break;
                case 6:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeSix.html");
                    break;
                case 7:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeSeven.html");
                    break;
                case 8:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeEight.html");
                    break;
                case 9:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeNine.html");
                    break;
                case 10:
                    intent.putExtra("startUrl", "file:///android_asset/widget/html/typeTen.html");
                    break;
                // Types outside -1 to 10 start nothing.
                default:
                    return;
            }

            // NEW_TASK is needed because the receiver's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (!App.getInstance().isForeground()) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
