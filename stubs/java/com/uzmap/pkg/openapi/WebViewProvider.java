// Stand-in for the hybrid web engine's WebViewProvider: the web view handed to an Html5EventListener.
package com.uzmap.pkg.openapi;

public interface WebViewProvider {
}
