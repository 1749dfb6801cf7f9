/*
 * Pages a fixed list of BaseFragment through a ViewPager using the framework FragmentManager.
 * instantiateItem and destroyItem queue attach, add and detach steps into one shared transaction.
 * finishUpdate commits and executes that transaction, then clears it so the next round opens a new
 * one. Fragments are looked up by getFragmentName as their tag, so each name must be unique in the
 * manager.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solmelor.house.activity.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends PagerAdapter {
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public FragmentTabAdapter(List<BaseFragment> fragments, FragmentManager fragmentManager) {
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        // A transaction is opened up front so the first round of instantiateItem calls has one to
        // queue into.
        this.transaction = fragmentManager.beginTransaction();
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String name = fragments.get(position).getFragmentName();
        // A fragment already in the manager under that tag is reattached, which rebuilds its view,
        // instead of being added twice.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = fragments.get(position);
            transaction.add(container.getId(), fragment, fragment.getFragmentName());
        }
        return fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void destroyItem(ViewGroup container, int position, Object fragment) {
        if (this.transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach removes the fragment's view but keeps it in the manager, so the tag lookup above
        // finds it again.
        transaction.detach((Fragment) fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets the commit go through even after state is saved.
            // Running pending transactions at once gives each fragment its view before
            // isViewFromObject compares them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches when the fragment's current view is the given view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
