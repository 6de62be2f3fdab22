/*
 * Hosts an external web page and listens for its "backIndex" event. A logged-in user is sent to
 * WebPageModule with the stored access token and user ID as extras, while anyone else goes to
 * LoginActivity. The activity then finishes in either case.
 */
package com.dranerio.wisdomcampus;

import android.content.Intent;
import android.os.Bundle;

import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.Html5EventListener;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.dranerio.wisdomcampus.data.source.local.LocalUser;
import com.dranerio.wisdomcampus.data.source.local.prefs.UserPreferences;

public class WebPageForReceiverModule extends ExternalActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHtml5EventListener(new Html5EventListener("backIndex") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object o) {
                if (UserPreferences.isLogin()) {
                    LocalUser user = UserPreferences.getUser();
                    Intent intent = new Intent();
                    intent.putExtra("accesstoken", user.getAccesstoken());
                    intent.putExtra("userID", user.getUserID());
                    WebPageModule.startActivity(WebPageForReceiverModule.this, intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(WebPageForReceiverModule.this, LoginActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and
                    // clears the activities above it, rather than stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

}
