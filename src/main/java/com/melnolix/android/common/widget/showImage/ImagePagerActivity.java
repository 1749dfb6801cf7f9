/*
 * Shows full-screen images in a ViewPager from the URL list in the "image_urls" extra, opening at
 * "image_index". The adapter inflates a page for each position and loads its image through
 * Universal Image Loader, with a progress view shown only while loading. A page-change listener
 * keeps the "current/total" indicator in step with the pager.
 */
package com.melnolix.android.common.widget.showImage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolix.android.common.ResourceIds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 图片浏览: pages through the urls in the extra "image_urls", starting at "image_index", loading
 * each through Universal Image Loader; the indicator shows "current/total".
 */
public class ImagePagerActivity extends Activity {
	private ViewPager pager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.image_detail_pager);
		// The same list object backs both the adapter and the indicator count, so the two always
		// agree on the total.
		final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		pager = (ViewPager) findViewById(ResourceIds.ViewIds.pager);
		indicator = (TextView) findViewById(ResourceIds.ViewIds.indicator);
		pager.setAdapter(new ImagePagerAdapter(urls));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position, urls.size());
			}
		});
		// The listener fires only when the page actually changes, so the starting page's indicator
		// is set by the explicit call that follows; with index 0 no change happens at all.
		pager.setCurrentItem(index);
		showIndicator(index, urls.size());
	}

	private void showIndicator(int position, int count) {
		// The position is 0-based, so the third of five images passes 3 and 5 to the
		// viewpager_indicator format.
		indicator.setText(getString(ResourceIds.StringIds.viewpager_indicator, position + 1, count));
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> urls;

		ImagePagerAdapter(ArrayList<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing by identity is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new page view is inflated for each instantiateItem call; destroyItem only detaches
			// it from the container.
			View page = getLayoutInflater().inflate(ResourceIds.LayoutIds.image_detail_fragment, container, false);
			ImageView image = (ImageView) page.findViewById(ResourceIds.ViewIds.image);
			final View loading = page.findViewById(ResourceIds.ViewIds.loading);
			ImageLoader.getInstance().displayImage(urls.get(position), image, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The progress view is hidden on both failure and success, so a failed URL
					// leaves an empty image rather than a spinner.
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
