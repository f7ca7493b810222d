/*
 * Shows the page at the launching intent's data URI in a WebView, reusing MainActivity's menu
 * setup with a back action enabled.
 */
package com.cydatix.lolvideo.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.cydatix.lolvideo.R;

/**
 *  网页
 */
public class WebViewActivity extends MainActivity {
	
	public static final int ABOUT_US_ID = 1;
	public static final String EXTRA_RES_ID = "webViewContentId";
	
	private WebView web;
	
	@Override
	protected void initMenus() {
		super.initMenus();
		enableBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		web = (WebView) findViewById(R.id.webview);
		web.loadUrl(getIntent().getDataString());
	}
}
