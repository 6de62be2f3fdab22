/*
 * Shows one full-screen WebView. It loads the start address from the system property campus.web,
 * or a built-in default when that property is unset, and keeps later navigation inside the same
 * view. onCreate configures the view's settings before loading. The inner client shows the same
 * centered short toast for load and HTTP errors, and stops loading pages whose certificate fails.
 */
package com.dranerio.wisdomcampus;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private WebView webview;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.webview = this.findViewById(R.id.web_view);
        WebSettings webSetting = this.webview.getSettings();
        webSetting.setAllowFileAccess(false);
        // JavaScript, DOM storage and database support are switched on so the loaded web app can
        // run scripts and keep client-side data, while file access stays off.
        webSetting.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lay the page out at its declared width and start zoomed
        // out to fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        this.webview.loadUrl(System.getProperty("campus.web", "http://203.0.113.10/app"));
        this.webview.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Loads each clicked link in this same WebView and returns true, so the system does not
         * hand the URL to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast errorToast = Toast.makeText(MainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Request-based variant of the callback above; both show the same toast, so failures are
         * reported whichever one the platform calls.
         */
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Toast errorToast = Toast.makeText(MainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
            super.onReceivedError(view, request, error);
        }

        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Requests ending in ".ico" are skipped, so a missing favicon such as a 404 on
            // favicon.ico does not raise a toast for an otherwise working page.
            if (!request.getUrl().toString().endsWith(".ico")) {
                Toast errorToast = Toast.makeText(MainActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                errorToast.show();
            }

            super.onReceivedHttpError(view, request, errorResponse);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load instead of continuing past the certificate error.
            handler.cancel();
        }
    }
}
