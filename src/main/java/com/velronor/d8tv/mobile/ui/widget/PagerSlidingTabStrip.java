/*
 * Binds SlidingTabStrip to a ViewPager. It builds one TextView tab per pager page, titled by the
 * pager adapter's getPageTitle. A tab click moves the pager, and a pager selection moves the tab
 * highlight. It installs itself as the pager's only page listener and forwards each event to the
 * listener that was set before it. setViewPager needs the pager to already have its adapter,
 * because both the tab adapter and the initial selection read it.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * ViewPager的滑动标签栏：标签取自适配器的getPageTitle，点击切换页面，选中标签变色并有指示线
 */
public class PagerSlidingTabStrip extends SlidingTabStrip implements ViewPager.OnPageChangeListener {

	// 调用者原先设给ViewPager的监听，事件转交给它
	private ViewPager.OnPageChangeListener delegatePageListener;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(final ViewPager pager) {
		ViewPager.OnPageChangeListener old = pageListenerOf(pager);
		// Skipping itself means a second setViewPager on the same pager does not delegate to
		// itself, which would recurse on every event.
		if (old != this) {
			delegatePageListener = old;
		}
		pager.setOnPageChangeListener(this);
		setTabClickListener(new TabClickListener() {

			@Override
			public void onTabClick(int position, View tab) {
				pager.setCurrentItem(position);
			}
		});
		setAdapter(new SlidingTabAdapter() {

			@Override
			public int getCount() {
				// Read only while setAdapter builds the tabs, so later page-count changes need
				// another setViewPager.
				return pager.getAdapter().getCount();
			}

			@Override
			public View getView(int position) {
				TextView tab = new TextView(getContext());
				tab.setText(pager.getAdapter().getPageTitle(position));
				tab.setGravity(Gravity.CENTER);
				tab.setSingleLine();
				return tab;
			}
		});
		// selectTab reads the child at the position, so an empty pager must skip it; otherwise the
		// pager's current page replaces the default selection of tab 0.
		if (pager.getAdapter().getCount() > 0) {
			selectTab(pager.getCurrentItem());
		}
	}

	/** support-v4 r7的ViewPager只有一个监听且没有getter，只能反射取出原监听 */
	private static ViewPager.OnPageChangeListener pageListenerOf(ViewPager pager) {
		try {
			// Any failure, such as the field being absent, returns null and leaves no delegate.
			Field f = ViewPager.class.getDeclaredField("mOnPageChangeListener");
			f.setAccessible(true);
			return (ViewPager.OnPageChangeListener) f.get(pager);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (delegatePageListener != null) {
			delegatePageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The highlight moves before the delegate hears of the change.
		selectTab(position);
		if (delegatePageListener != null) {
			delegatePageListener.onPageSelected(position);
		}
	}
}
