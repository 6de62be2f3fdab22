// Stand-in for the hybrid web engine's ExternalActivity: an Activity that shows one web page
// (the "startUrl" extra, else the widget's index.html) and passes named events between the page and native listeners.
// A page calls a native module with uzBridge.callModule(module, method, paramsJson, callbackId); the module's class is
// named in the widget's modules.json, made once per page and answers through uzOnCallback.
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class ExternalActivity extends Activity {

    private static final String EXTRA_START_URL = "startUrl";
    private static final String DEFAULT_URL = "file:///android_asset/widget/index.html";
    private static final String MODULE_LIST = "widget/modules.json";

    private final List<Html5EventListener> listeners = new ArrayList<>();
    private final Map<String, UZModule> modules = new HashMap<>();
    private UZWebView webView;
    private UZModule pendingModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new UZWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "uzBridge");
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_START_URL);
        webView.loadUrl(TextUtils.isEmpty(url) ? DEFAULT_URL : url);
    }

    public void addHtml5EventListener(Html5EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void sendEventToH5(String name, JSONObject extra) {
        if (webView != null) {
            webView.evaluateJavascript("uzOnEvent('" + name + "', " + extra + ")", null);
        }
    }

    /** Called by UZModule.startActivityForResult: the next result goes to this module. */
    public void setPendingModule(UZModule module) {
        pendingModule = module;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UZModule module = pendingModule;
        pendingModule = null;
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void dispatchEvent(String name, String extra) {
        for (Html5EventListener listener : new ArrayList<>(listeners)) {
            if (TextUtils.equals(name, listener.getName())) {
                listener.onReceive(webView, extra);
            }
        }
    }

    private void callModule(String name, String method, String params, String callbackId) {
        try {
            UZModule module = modules.get(name);
            if (module == null) {
                String className;
                try (Scanner list = new Scanner(getAssets().open(MODULE_LIST), "UTF-8")) {
                    className = new JSONObject(list.useDelimiter("\\A").next()).getString(name);
                }
                module = (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
                modules.put(name, module);
            }
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
                    .invoke(module, new UZModuleContext(webView, json, callbackId));
        } catch (Exception e) {
            Log.w("ExternalActivity", "module call failed: " + name + "." + method, e);
        }
    }

    /** Exposed to the page as window.uzBridge. */
    public class Bridge {

        @JavascriptInterface
        public void sendEvent(final String name, String extra) {
            final String json = TextUtils.isEmpty(extra) ? "{}" : extra;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchEvent(name, json);
                }
            });
        }

        @JavascriptInterface
        public void callModule(final String module, final String method, final String params, final String callbackId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExternalActivity.this.callModule(module, method, params, callbackId);
                }
            });
        }
    }
}
