/*
 * Shows a page in a WebView with close, back, forward and reload buttons, configured through
 * static fields set before launch. setLoadType and setPreLoadUrl must be called before the
 * activity starts, because onCreate calls equals on loadType and would throw on null. With "load"
 * the URL opens in the view; with "get" it is only requested in the background and the view stays
 * empty; any other value loads nothing. The view, buttons and current activity live in static
 * fields, so the latest onCreate owns them.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;

//WebView 界面
public class LedowebviewActivity extends Activity {

	/**
	 * Replaced by each onCreate and settable from outside; the close button finishes whichever
	 * activity it holds at click time.
	 */
	private static Activity thisActivity = null;
	
	private static WebView ledoWebView = null;
	private static Button ledoWebViewExtBtn = null;
	private static Button ledoWebViewBackBtn = null;
	private static Button ledoWebViewForwardBtn = null;
	private static Button ledoWebViewReloadBtn = null;
	
	/**
	 * preLoadUrl and loadType are read once in onCreate, so changing them later does not affect a
	 * running instance.
	 */
	private static String preLoadUrl = null;
	private static String postData = null;
	private static String loadType = null;
	
	private static final String LOADTYPE_GET = "get";
	private static final String LOADTYPE_LOAD = "load";

	
	public static String getPreLoadUrl() {
		return preLoadUrl;
	}

	public static void setPreLoadUrl(String preLoadUrl) {
		LedowebviewActivity.preLoadUrl = preLoadUrl;
	}

	public static String getPostData() {
		return postData;
	}

	public static void setPostData(String postData) {
		LedowebviewActivity.postData = postData;
	}

	public static String getLoadType() {
		return loadType;
	}

	public static void setLoadType(String loadType) {
		LedowebviewActivity.loadType = loadType;
	}
	

	public static void setThisActivity(Activity thisActivity) {
		LedowebviewActivity.thisActivity = thisActivity;
	}

	public Activity getThisActivity() {
		return LedowebviewActivity.thisActivity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ledo_webview);
		// Stored statically so the close button's handler can reach this instance.
		LedowebviewActivity.thisActivity = this;
		
		ledoWebView = (WebView) findViewById(R.id.ledowebView);
		// Enabled before any load so scripts on the first page run too.
		ledoWebView.getSettings().setJavaScriptEnabled(true);
		if (loadType.equals(LOADTYPE_GET)) {
			final String url = preLoadUrl;
			// The "get" type only checks the URL, off the main thread, which may not wait on the
			// network. Its result and any exception are dropped, and nothing is shown in the view.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						sendGETRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (loadType.equals(LOADTYPE_LOAD)) {
			this.loadUrlWebview(preLoadUrl);
		}
		ledoWebViewExtBtn = (Button) findViewById(R.id.ledowebviewfinish);
		ledoWebViewExtBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				LedowebviewActivity.thisActivity.finish();
			}
		});
		
		ledoWebViewBackBtn = (Button) findViewById(R.id.ledowebviewBack);
		// The back, forward and reload handlers call this instance's methods, which act on the
		// static ledoWebView.
		ledoWebViewBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		
		ledoWebViewForwardBtn = (Button) findViewById(R.id.ledowebviewForward);
		ledoWebViewForwardBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goForward();
			}
		});
		
		ledoWebViewReloadBtn = (Button) findViewById(R.id.ledowebviewReload);
		ledoWebViewReloadBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				reload();
			}
		});
	}
	
	// 载入URL对应的网页
	protected void loadUrlWebview(String url) 
	{
		ledoWebView.loadUrl(url);
		
		// Installing LedoWebViewClient keeps links the user follows inside this view.
		ledoWebView.setWebViewClient(new LedoWebViewClient());
	}
	
	// 后退到上一页，已是第一页时给出提示
	@SuppressWarnings("static-access")
	protected void goBack() 
	{
		// 判断并显示提示信息
		if (ledoWebView.canGoBack()) {
			ledoWebView.goBack();
		} else {
			Toast.makeText(this, R.string.firstpage, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	// 前进到下一页，已是最后一页时给出提示
	@SuppressWarnings("static-access")
	protected void goForward() 
	{
		// 判断并显示提示信息
		if (ledoWebView.canGoForward()) {
			ledoWebView.goForward();
		} else {
			Toast.makeText(this, R.string.lastpage, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	// 重新加载当前网页
	protected void reload() 
	{
		ledoWebView.reload();
	}
	
	/**
	 * Opens a connection with a 5000 ms connect timeout and returns true only for a 200 response;
	 * any other code gives false, and failures such as a malformed URL or no network throw to the
	 * caller. The finally block disconnects on both paths.
	 */
	private static boolean  sendGETRequest (String preLoadUrl) throws Exception {
	  
	  HttpURLConnection conn =(HttpURLConnection) new URL(preLoadUrl).openConnection();  //获取Http连接对象
	  conn.setConnectTimeout(5000);                                                               
	  conn.setRequestMethod("GET");                                    //设置Get请求方式
	  try {
		  return conn.getResponseCode()==HttpURLConnection.HTTP_OK;
	  } finally {
		  conn.disconnect();
	  }
	 }
}
