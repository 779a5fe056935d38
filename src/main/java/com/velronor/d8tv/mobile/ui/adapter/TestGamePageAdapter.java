/*
 * Builds one GamePageFragment per Category for a ViewPager and titles each page with the
 * category's title.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.velronor.d8tv.mobile.bean.Category;
import com.velronor.d8tv.mobile.ui.GamePageFragment;

import java.util.List;

/**
 * 游戏界面各专题页适配器，页标题为专题名称
 */
public class TestGamePageAdapter extends FragmentPagerAdapter {

	/**
	 * The owner assigns this field; getItem copies its current value into each fragment it
	 * creates, so it must be set before pages are created.
	 */
	public ViewPager mViewPager;
	private List<Category> categories;

	public TestGamePageAdapter(FragmentManager fm, List<Category> categories) {
		super(fm);
		this.categories = categories;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
		// later changes to categories or mViewPager do not reach pages already created.
		GamePageFragment f = GamePageFragment.newInstance(position, categories.get(position));
		f.mViewPager = mViewPager;
		return f;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position).title;
	}
}
