/*
 * Boots MainActivity under Robolectric against a CampusServer started through TestSupport, then
 * checks its WebView: the settings it turns on, the URL it loads, and how its WebViewClient reacts
 * to load errors, an SSL error and a link. The client is called directly with proxy requests built
 * by request(), and outcomes are read from the WebView and toast shadows. The server is stopped in
 * finally, so a failed assertion does not leave it running.
 */
package com.dranerio.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import campus.server.CampusServer;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void webViewLoadsWebAppAndClientHandlesErrorsAndLinks() throws Exception {
        CampusServer server = TestSupport.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.web_view);
            WebSettings settings = webView.getSettings();
            assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.getDatabaseEnabled() && !settings.getAllowFileAccess());
            // Expects the same URL that TestSupport.startServer stores in the campus.web system
            // property: the server URL plus "app".
            assertEquals(server.url() + "app", shadowOf(webView).getLastLoadedUrl());
            WebViewClient client = shadowOf(webView).getWebViewClient();

            // A failing favicon request must show no toast, while other failing sub-resources (a
            // script here, a stylesheet through onReceivedError below) each add one; the toast
            // count is cumulative over the test, hence 0, 1, then 2.
            client.onReceivedHttpError(webView, request(server.url() + "favicon.ico"), null);
            assertEquals(0, ShadowToast.shownToastCount());
            client.onReceivedHttpError(webView, request(server.url() + "app/x.js"), null);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            client.onReceivedError(webView, request(server.url() + "app/y.css"), null);
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());

            boolean[] cancelled = {false};
            // The handler records whether cancel() was called, so the test can require the client
            // to cancel the SSL error rather than proceed.
            client.onReceivedSslError(webView, new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            }, null);
            assertTrue(cancelled[0]);

            String link = server.url() + "app/news";
            // True means the client took the navigation over, and the last loaded URL shows it
            // loaded the link in this same WebView.
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
            assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    /** A sub-resource request for the url (not the main frame). */
    private static WebResourceRequest request(String url) {
        // The proxy answers getUrl with the parsed URL and every other method with false, so
        // isForMainFrame, isRedirect and hasGesture all read false; a non-boolean method other
        // than getUrl would throw a ClassCastException from the proxy.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : false);
    }
}
