/*
 * Shows the home screen: a pull-to-refresh list of video sections, topped by a header holding a
 * paging carousel of recommended items, a title line and a circle indicator. init builds the
 * header and the empty-state view, wires the carousel adapter and indicator, then calls
 * loadGreate, which a pull-down refresh also calls. Each successful response refills the carousel,
 * stores the game categories on the App instance and installs a fresh list adapter, while the
 * empty-state text reports loading, no content or failure. Every request is tagged with the
 * fragment so that onDetach can cancel whatever is still in flight.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.GreateResult;
import com.velronor.d8tv.mobile.comm.App;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.CategoryAdapter;
import com.velronor.d8tv.mobile.ui.adapter.TopCommendAdapter;
import com.velronor.d8tv.mobile.ui.widget.ChildViewPager;
import com.velronor.d8tv.mobile.ui.widget.FullHeightGridView;
import com.handmark.pulltorefresh.library.HomePullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.viewpagerindicator.CirclePageIndicator;

public class HomeFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, ViewPager.OnPageChangeListener, ChildViewPager.OnSingleTouchListener {

	protected static final String TAG = "HomeFragment";

	private RequestQueue mRequestQueue;

	@ViewId(R.id.pull_list)
	private HomePullToRefreshListView pull_list;

	private TextView emptyView;
	
	@ViewId(R.id.vpRecommend)
	private ViewPager vpRecommend;

	@ViewId(R.id.tvRecommendTitle)
	private TextView tvRecommendTitle;

	@ViewId(R.id.fhgvLanMu)
	private FullHeightGridView fhgvLanMu;

	private TopCommendAdapter recommendAdapter;

	private Handler mHandler = new Handler() {

	};

	@ViewId(R.id.indicator)
	private CirclePageIndicator indicator;

	private ListView lvCategory;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The shared queue is used by loadGreate and is also handed to the carousel adapter built
		// in init.
		mRequestQueue = MyVolley.getRequestQueue();
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 离开界面后取消还未返回的请求
		mRequestQueue.cancelAll(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.frg_home, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		UIHelper.initInjectedView(this, v);
	}

	@Override
	protected void init() {
		pull_list.setOnRefreshListener(this);
		
		TextView pull_to_refresh_text = (TextView) pull_list.findViewById(R.id.pull_to_refresh_text);
		pull_to_refresh_text.setTextColor(Color.GRAY);

		View head = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_head, null);
		// These views live in the separately inflated home_head layout, so they are looked up in
		// that header and not in the fragment root.
		vpRecommend = (ViewPager) head.findViewById(R.id.vpRecommend);
		// The carousel height is the screen width scaled by 360/640, a 16:9 box. For example, a
		// 1080 px wide screen gives 1080 * 360 / 640 = 607 px after integer division.
		vpRecommend.getLayoutParams().height = UIHelper
				.getScreenWidthPx(getActivity()) * 360 / 640;
		tvRecommendTitle = (TextView) head.findViewById(R.id.tvRecommendTitle);
		indicator = (CirclePageIndicator) head.findViewById(R.id.indicator);

		// The header is added to the inner ListView before any adapter is set, which older
		// ListView versions require.
		lvCategory = pull_list.getRefreshableView();
		lvCategory.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvCategory.addHeaderView(head);
		lvCategory.setDividerHeight(0);
		
		emptyView = new TextView(getActivity());
		emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		emptyView.setText("正在加载...");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lvCategory.getParent()).addView(emptyView);
		lvCategory.setEmptyView(emptyView);

		recommendAdapter = new TopCommendAdapter(getActivity(), mRequestQueue);
		vpRecommend.setAdapter(recommendAdapter);
		indicator.setViewPager(vpRecommend);
		// The page listener is set on the indicator rather than the pager, because the indicator
		// takes over the pager's listener and forwards the events.
		indicator.setOnPageChangeListener(this);

		loadGreate();
	}

	private void loadGreate() {
		GsonRequest<GreateResult> req = new GsonRequest<GreateResult>(
				Constant.URL_GREATE, GreateResult.class, null,
				new Response.Listener<GreateResult>() {

					@Override
					public void onResponse(GreateResult response) {
						// The refresh spinner is stopped on both the success path and the error
						// path, whatever the result.
						pull_list.onRefreshComplete();
						if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
							// The carousel is only replaced when the top list is non-empty. The
							// title is set directly from item 0 because selecting the page that is
							// already current does not fire onPageSelected.
							if (response.top != null && response.top.size() > 0) {
								recommendAdapter.setData(response.top);
								indicator.notifyDataSetChanged();

								vpRecommend.setCurrentItem(0);
								MediaInfo v = recommendAdapter.getData().get(0);
								tvRecommendTitle.setText(v.title);
							}
							if(response.categories != null){
								App.getInstance().setGameCategories(response.categories);
							}
							// A new CategoryAdapter replaces the list contents on each successful
							// load. When there are no videos, the previous adapter stays in place
							// and only the empty-state text changes.
							if (response.videos != null
									&& response.videos.size() > 0) {
								// 栏目
								CategoryAdapter cAdapter = new CategoryAdapter(
										getActivity());
								cAdapter.getData().addAll(response.videos);
								lvCategory.setAdapter(cAdapter);
							}else{
								emptyView.setText("暂无内容");
							}
						}else{
							emptyView.setText("请求失败,重试请下拉刷新");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pull_list.onRefreshComplete();
						Log.d(TAG, error.toString());
						emptyView.setText("请求失败,重试请下拉刷新");
					}
				});
		// The text is reset before the request is queued, so a retry after a failure shows the
		// loading message again.
		emptyView.setText("正在加载...");
		// The tag lets onDetach drop this request through cancelAll(this).
		req.setTag(this);
		mRequestQueue.add(req);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadGreate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}

	@Override
	public void onPageSelected(int position) {
		
		// Guards against a page index beyond the current carousel data before reading its title.
		if (position < recommendAdapter.getData().size()) {
			MediaInfo v = recommendAdapter.getData().get(position);
			tvRecommendTitle.setText(v.title);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	boolean canscoll = false;

	@Override
	public void onSingleTouch() {
		// A tap on the carousel opens the current item in DetailPlayAct. Its cid is cleared on the
		// adapter's own MediaInfo object before that object is passed as "extra_media".
		int position = vpRecommend.getCurrentItem();
		// 点击的显示区内
		if (position >= 0 && recommendAdapter.getData().size() != 0) {
			MediaInfo mi = recommendAdapter.getData().get(position);
			mi.cid = null;
			Intent it = new Intent(getActivity(), DetailPlayAct.class);
			it.putExtra("extra_media", mi);
			startActivity(it);
		}
	}
}
