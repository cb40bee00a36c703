/*
 * Backs a view pager with a fixed list of fragments: page n is element n of fragmentList and the
 * page count is the list size, so the list must not be null.
 */
package com.telvarex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页: one page per fragment of the given list.
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public PageFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
