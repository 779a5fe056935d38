/*
 * Shows the game categories as tabs over a ViewPager, one page per category. Categories come from
 * the App-wide cache. When the cache is empty, loadCategories fetches them, stores them in the
 * cache and calls init again to build the pager. init runs on every resume but builds the adapter
 * only while gameCategories is null. selectCategory remembers a category id asked for before the
 * pager exists, so init can apply it later, and requests are tagged with the fragment and
 * cancelled when it detaches.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.Category;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.GreateResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.StringUtil;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.TestGamePageAdapter;
import com.velronor.d8tv.mobile.ui.widget.PagerSlidingTabStrip;

import java.util.List;

public class GameFragment extends BaseFragment {

	protected static final String TAG = "GameFragment";
	@ViewId(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	@ViewId(R.id.vpContent)
	private ViewPager vpContent;

	private TestGamePageAdapter adapter;
	private List<Category> gameCategories;
	/**
	 * Set in onAttach, so it exists before init or loadCategories sends anything.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Category id from a selectCategory call that found no matching page yet; init applies it once
	 * the adapter is built.
	 */
	private String selectCid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.frg_game, null);
		initView(v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mRequestQueue = MyVolley.getRequestQueue();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 离开界面后取消还未返回的请求
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void init() {
		tabs.setShouldExpand(false);
		tabs.setTextColorResource(R.color.gray);
		tabs.setTabSelTextColor(getResources().getColor(R.color.theme_color));
		tabs.setIndicatorColor(getResources().getColor(R.color.theme_color));
		tabs.setDividerColor(getResources().getColor(R.color.transparent));
		tabs.setTabPaddingLeftRight(UIHelper.dip2px(getActivity(), 15));
		tabs.setTextSize(UIHelper.dip2px(getActivity(), 18));
		tabs.setTabBackground(0);
		tabs.setUnderlineColor(getResources().getColor(R.color.divider_line));
		tabs.setTypeface(null, Typeface.NORMAL);
		// Once the pager is built, later resumes only restyle the tabs; a failed or empty fetch
		// leaves this null, so the next resume tries again.
		if (gameCategories == null) {
			gameCategories = App.getInstance().getGameCategories();
			if (gameCategories != null) {
				adapter = new TestGamePageAdapter(getActivity().getSupportFragmentManager(), gameCategories);
				adapter.mViewPager = vpContent;
				vpContent.setAdapter(adapter);
				tabs.setViewPager(vpContent);
				selectCategory(selectCid);
			} else {
				loadCategories();
			}
		}
	}

	private void initView(View v) {
		UIHelper.initInjectedView(this, v);
	}

	/**
	 * 加载顶部栏目
	 */
	private void loadCategories() {
		GsonRequest<GreateResult> req = new GsonRequest<GreateResult>(Constant.URL_GREATE, GreateResult.class, null, new Response.Listener<GreateResult>() {

			@Override
			public void onResponse(GreateResult response) {
				// A success with null categories neither caches nor calls init; a non-success
				// response shows its message; a network error is only logged.
				if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
					if (response.categories != null) {
						App.getInstance().setGameCategories(response.categories);
						// Re-entering init now finds the cached list and builds the pager.
						init();
					}
				} else if (response != null) {
					Toast.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, error.toString());
			}
		});
		req.setTag(this);
		mRequestQueue.add(req);
	}

	/**
	 * 选择相应的专题
	 * 
	 * @param cid
	 */
	public void selectCategory(String cid) {
		// An empty id is ignored. When the pager exists and a category's cid matches, that page is
		// selected; otherwise the id is kept for init. Example: cid "7" requested before
		// categories load is stored, and the init that follows loading selects the page whose cid
		// is "7".
		if (!StringUtil.isEmpty(cid)) {
			if (adapter != null && gameCategories != null) {
				for (int i = 0; i < gameCategories.size(); i++) {
					Category c = gameCategories.get(i);
					if (cid.equals(c.cid)) {
						vpContent.setCurrentItem(i);
						return;
					}
				}
			}
			selectCid = cid;
		}
	}

}
