/*
 * Shows the page given by the "url" extra in a WebView with JavaScript enabled and a PhotoJsBridge
 * object exposed to the page. Links on the starting URL's host load in place; any other host goes
 * to an external viewer through ACTION_VIEW. The header uses the "title" extra, or a fixed label
 * when it is empty. When the title is "详情", as MessageCenterAdapter sends, the header follows the
 * page's own title.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmelor.house.R;
import com.solmelor.house.activity.jsbridge.PhotoJsBridge;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BasicActivity {
	private WebView webView;

	@Override
    public void actionBack(View view) {
		finish();
	}

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview_activity);
		Intent intent = getIntent();
		setBackIcon(R.mipmap.common_head_back_icon);
		setRightIcon(0);
    // A missing or empty title extra falls back to a fixed header label.
    if(TextUtils.isEmpty(intent.getStringExtra("title"))) {
      setHeadTitle("物流链");
    } else {
		    setHeadTitle(intent.getStringExtra("title"));
    }
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();
		// The WebView stores no passwords or form data.
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		// Script in the page reaches the bridge through this name on its window object.
		webView.addJavascriptInterface(new PhotoJsBridge(this), "melnolix");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the first page's site stays in this view, with its bridge; another site opens outside it.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(intent.getStringExtra("url")).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true stops the WebView's own load, since both branches above have
				// already handled the URL.
				return true;
			}
		});
		if ("详情".equals(intent.getStringExtra("title"))) {
			WebChromeClient wvcc = new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					setHeadTitle(title);
				}
			};
			webView.setWebChromeClient(wvcc);
		}
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
