// Stand-in for the hybrid web engine's UZModuleContext: one call from the page to a module,
// with its parameters and the page callback that gets the result.
package com.uzmap.pkg.uzcore.uzmodule;

import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {

    private final UZWebView webView;
    private final JSONObject params;
    private final String callbackId;

    public UZModuleContext(UZWebView webView, JSONObject params, String callbackId) {
        this.webView = webView;
        this.params = params != null ? params : new JSONObject();
        this.callbackId = callbackId;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        final String script = "uzOnCallback('" + callbackId + "', " + ret + ", " + err + ", " + delete + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
