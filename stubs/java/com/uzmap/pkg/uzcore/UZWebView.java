// Stand-in for the hybrid web engine's UZWebView: the engine's web view, here a plain android.webkit.WebView.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import com.uzmap.pkg.openapi.WebViewProvider;

public class UZWebView extends WebView implements WebViewProvider {

    public UZWebView(Context context) {
        super(context);
    }
}
