/*
 * Lets JavaScript in a WebView open the full-screen image pager for one image URL.
 */
package com.solmelor.house.activity.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.melnolix.android.common.widget.showImage.ImagePagerActivity;

import java.util.ArrayList;

public class PhotoJsBridge {
	
	Activity activity;
	
	public PhotoJsBridge(Activity activity){
		this.activity = activity;
	}
	
	@JavascriptInterface
	public void showPhoto(String url){
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		ArrayList<String> list = new ArrayList<String>();
		list.add(url);
		intent.putExtra("image_urls", list);
		intent.putExtra("image_index", 0);
		activity.startActivity(intent);
	}
}
