/*
 * Hosts the main screen: a bottom bar of three tabs over a pager holding home, message and
 * settings fragments. onActivityCreated runs initTabBar before initFragments and initViewPager.
 * The tab listeners only touch viewPager when clicked, which is after it is set. Tab clicks move
 * the pager, and page changes mark the matching tab selected and notify the hosting activity
 * through IndexListener. Toolbar actions received here are forwarded to the child fragment at the
 * given pager index.
 */
package com.solmelor.house.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.adapter.FragmentTabAdapter;
import com.solmelor.house.activity.adapter.IndexListener;
import com.solmelor.house.store.SessionStore;
import com.solmelor.house.widget.noscrollviewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
	
	protected MainActivity activity;
	protected View rootView;
	protected LayoutInflater inflater;
	protected List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	protected List<View> tabViews = new ArrayList<View>();
	protected NoScrollViewPager viewPager;
	protected int currentTab = 1;
	protected String pageTitle = "";
	protected IndexListener callbacks;
	
	private TextView badgeText;
	
	
	@Override
	public void actionBack(int pagerState) {
		// pagerState indexes fragments, so it must be 0, 1 or 2 once initFragments has run; any
		// other value throws IndexOutOfBoundsException.
		fragments.get(pagerState).actionBack(pagerState);
	}
	
	
	
	
	@Override
	public void actionRightLabel(int pagerState) {
		fragments.get(pagerState).actionRightLabel(pagerState);
	}
	
	
	@Override
	public void actionRightTxt(int pagerState) {
		fragments.get(pagerState).actionRightTxt(pagerState);
	}
	
	
	///////////////////////////////////////////////////////////////初始化BOTTOM TABBAR START
	/**
	 * 拼接底部BOTTOM TABBAR
	 */
	private void initTabBar() {
		// The tab bar layout is inflated into this container, and the tab views are then found
		// through rootView, which now includes the inflated bar.
		LinearLayout tab = (LinearLayout) rootView.findViewById(R.id.maincontent_tab_layout);
		View tabbar = inflater.inflate(R.layout.layout_mainbottom_tabbar_view, null);
		tabbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tab.addView(tabbar);
		
		View tabOne = rootView.findViewById(R.id.main_content_first_layout);
		View tabTwo = rootView.findViewById(R.id.main_content_second_layout);
		View tabThree = rootView.findViewById(R.id.main_content_third_layout);
		
		tabOne.setOnClickListener(new TabClickListener(0));
		tabTwo.setOnClickListener(new TabClickListener(1));
		tabThree.setOnClickListener(new TabClickListener(2));
		
		tabViews.clear();
		tabViews.add(tabOne);
		tabViews.add(tabTwo);
		tabViews.add(tabThree);
		
		// Marks the first tab to match the pager, which initViewPager starts at item 0.
		selectTab(0);
		
		// badgeText must be assigned before refreshBadge, which uses it without a null check.
		badgeText = (TextView) tabbar.findViewById(R.id.main_content_second_session_text);

		refreshBadge();
	}
	
	public void selectTab(int index) {
		// Exactly one tab ends up selected when index is 0 to 2; any other index clears all three.
		for(int i = 0; i < tabViews.size(); i++) {
			View v = tabViews.get(i);
			if(i == index) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}
	
	public class TabClickListener implements View.OnClickListener {
		
		private int tabIndex = 0;
		
		public TabClickListener(int indexOfTab) {
			tabIndex = indexOfTab;
		}
		
		@Override
		public void onClick(View v) {
			currentTab = tabIndex;
			// When the item changes, the pager calls onPageSelected, which updates the tab
			// highlight and notifies callbacks.
			viewPager.setCurrentItem(tabIndex);
		}
		
	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentTab = position;
			selectTab(position);
			// callbacks is cleared in onDetach, so this check keeps page changes from reaching a
			// detached activity.
			if(callbacks != null) callbacks.onIndexSelected(currentTab);
		}
		
	}

	///////////////////////////////////////////////////////////////初始化BOTTOM TABBAR END
	
	
	@Override
	public void refreshBadge() {
		// INVISIBLE rather than GONE keeps the badge's space, so the tab layout does not shift
		// when it appears.
		if(SessionStore.getInstance(activity).hasUnfinishedSessions()) {
			badgeText.setVisibility(View.VISIBLE);
		} else {
			badgeText.setVisibility(View.INVISIBLE);
		}
	}
	
	/***
	 * 拼接FRAGMENT START
	 */
	private void initFragments() { 
		fragments.clear();
		HomeFragment homeFragment = new HomeFragment("HomeFragment");
		MessageFragment messageFragment = new MessageFragment("HomeFragment");
		SettingFragment settingFragment = new SettingFragment("HomeFragment");
		fragments.add(homeFragment);
		fragments.add(messageFragment);
		fragments.add(settingFragment);
	}
	
	private void initViewPager() {
		viewPager = (NoScrollViewPager) rootView.findViewById(R.id.contact_detail_viewpager);
		FragmentTabAdapter viewAdapter = new FragmentTabAdapter(fragments, activity.getFragmentManager());
		viewPager.setAdapter(viewAdapter);
		viewPager.setCurrentItem(0);
		// With three pages and an offscreen limit of 2, all pages stay created while any one of
		// them is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setNoScroll(false);
	}
/***
 * 拼接FRAGMENT END 
 */
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		initTabBar();
		initFragments();
		initViewPager();	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with a message, so the fragment cannot attach to an
			// activity that is not an IndexListener.
			callbacks = (IndexListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement BottomTabBarCallbacks.");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		this.inflater = inflater;
		// Unlike HomeFragment, the root view is inflated anew on every onCreateView.
		rootView = inflater.inflate(R.layout.layout_main_fragment, container, false);
		return rootView;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}


}
