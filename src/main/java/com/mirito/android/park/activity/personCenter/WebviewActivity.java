/*
 * Shows a web page inside the app: the screen title and the address both come from the launching
 * Intent's "title" and "url" extras, and the back arrow closes the screen.
 */
package com.mirito.android.park.activity.personCenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;

/**
 * 网页（抽奖、奖励机制、积分规则）：extras url、title
 */
public class WebviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.title_txt)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient makes links the page follows load in this same WebView
		// rather than being handed to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
