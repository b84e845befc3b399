/*
 * Keeps followed links inside the same WebView by loading each there and claiming the navigation.
 */
package com.dorrolin.fantasy.game;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LedoWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView views, String url) {
		//在当前WebView中加载该网址
		views.loadUrl(url);
		
		return true;
		
	}
}
