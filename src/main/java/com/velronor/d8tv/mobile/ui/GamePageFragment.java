/*
 * One ViewPager page listing games for a single category. newInstance stores the position and
 * Category in the arguments, and onCreate reads them back. onCreateView builds a pull-to-refresh
 * list whose header holds the category theme, a featured item and a row of big-event items.
 * onStart and pull-down request page 1 and pull-up requests the page after curPage; each response
 * refreshes the header, rebuilds the big-event row and replaces or extends the list. Tapping the
 * featured image or a big-event item opens DetailPlayAct with that item's MediaInfo.
 */
package com.velronor.d8tv.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.Category;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.GamePageResult;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.ListRowAdapter;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

public class GamePageFragment extends Fragment implements OnRefreshListener2<ListView>, OnClickListener {

	protected static final String TAG = "GamePageFragment";
	private static final String ARG_POSITION = "position";
	private static final String ARG_CATEGORY = "category";
	private static final String ARG_VIEWPAGER = "mViewPager";

	private int position;
	/**
	 * Read from the arguments in onCreate; onCreateView and every loadPage dereference it.
	 */
	private Category ca;
	/**
	 * Set in onAttach; loadPage tags its requests with this fragment so onDetach can cancel them.
	 */
	private RequestQueue mRequestQueue;

	public ViewPager mViewPager;
	private ListRowAdapter listAdapter;
	private TextView emptyView;
	private PullToRefreshListView plv;
	private TextView tvTopTitle;
	private LinearLayout llBigEvent;
	@ViewId(R.id.nivRecommend)
	private NetImageView nivRecommend;

	/**
	 * Last page number the server reported, not the one requested; pull-up asks for the one after
	 * it.
	 */
	private int curPage = 1;
	/**
	 * First entry of the latest non-empty top list; it keeps an earlier value when a later
	 * response has none.
	 */
	private MediaInfo topData;

	public static GamePageFragment newInstance(int position, Category ca) {
		GamePageFragment f = new GamePageFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putSerializable(ARG_CATEGORY, ca);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		ca = (Category) getArguments().getSerializable(ARG_CATEGORY);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach");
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		plv = (PullToRefreshListView) LayoutInflater.from(getActivity()).inflate(R.layout.frg_game_page, container, false);
		plv.setOnRefreshListener(this);
		plv.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				Log.d(TAG, "onPullEvent");
			}
		});
		ListView listView = plv.getRefreshableView();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);
		// Header holding the theme, the featured title and image, and the big-event row; it
		// scrolls with the list.
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.frg_game_head, null);
		tvTopTitle = (TextView) head.findViewById(R.id.tvTopTitle);
		TextView tvTheme = (TextView) head.findViewById(R.id.tvTheme);
		// Relies on ca having been set in onCreate, which runs before onCreateView.
		tvTheme.setText(ca.theme);
		llBigEvent = (LinearLayout) head.findViewById(R.id.llBigEvent);
		listView.addHeaderView(head);
		listAdapter = new ListRowAdapter(getActivity());
		// 空视图
		emptyView = new TextView(getActivity());
		// Stands in for the list while the adapter is empty; loadPage rewrites its text for the
		// loading, no-content and failure states.
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setText("内容加载中...");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		// 设置适配器
		listView.setAdapter(listAdapter);
		// 注入控件
		UIHelper.initInjectedView(this, plv);
		// 设置监听器
		nivRecommend.setDefaultImageResId(R.drawable.img_horizontal_default);
		// nivRecommend is declared with @ViewId and assigned nowhere else here, so the injection
		// call above must stay ahead of these lines.
		nivRecommend.setErrorImageResId(R.drawable.img_horizontal_default);
		nivRecommend.setOnClickListener(this);
		return plv;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		// Runs on every start, so returning to the page reloads page 1 and resets the list.
		loadPage(1);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	/**
	 * @param pageNum
	 *            当前页 从1开始
	 */
	private void loadPage(final int pageNum) {
		Log.d(TAG, ca.cid + " loadPage=" + pageNum);
		// Parameters are built in an anonymous map that captures pageNum and ca; each request asks
		// for 10 items.
		GsonRequest<GamePageResult> req = new GsonRequest<GamePageResult>(Constant.URL_GAME, GamePageResult.class, new HashMap<String, String>() {
			{
				put("page", String.valueOf(pageNum));
				put("count", "10");
				put("cid", ca.cid);
			}
		}, new Response.Listener<GamePageResult>() {

			@Override
			public void onResponse(GamePageResult response) {
				Log.d(TAG, "loadPage success");
				// Called first so the refresh indicator stops even when the result is not a
				// success.
				plv.onRefreshComplete();
				if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
					// 加载头部信息
					if (response.top != null && response.top.size() > 0) {
						topData = response.top.get(0);
						tvTopTitle.setText(topData.title);
						nivRecommend.setImageUrl(topData.greatImage, MyVolley.getImageLoader());
					}
					// 加载推荐信息
					if (response.categories != null) {
						// Cleared before re-adding so every response rebuilds the row instead of
						// stacking duplicates, responses for later pages included.
						llBigEvent.removeAllViews();
						for (MediaInfo c : response.categories) {
							View vBigEvent = LayoutInflater.from(getActivity()).inflate(R.layout.item_big_event, null);
							NetImageView nivPoster = (NetImageView) vBigEvent.findViewById(R.id.nivPoster);
							nivPoster.setDefaultImageResId(R.drawable.img_horizontal_default);
							nivPoster.setErrorImageResId(R.drawable.img_horizontal_default);
							nivPoster.setImageUrl(c.tinyImage, MyVolley.getImageLoader());
							TextView tvTitle = (TextView) vBigEvent.findViewById(R.id.tvTitle);
							tvTitle.setText(c.title);
							vBigEvent.setOnClickListener(GamePageFragment.this);
							// The tag carries the item to onClick.
							vBigEvent.setTag(c);
							llBigEvent.addView(vBigEvent);
						}
					}
					// 加载列表信息
					if (response.videos != null) {
						if (response.videos.list != null) {
							// Page 1 replaces the list, and any later page is appended to it.
							if (response.videos.pageNumber == 1) {
								listAdapter.getData().clear();
							}
							listAdapter.getData().addAll(response.videos.list);
							listAdapter.notifyDataSetChanged();
						}
						curPage = response.videos.pageNumber;
						// Pull-up stays enabled only while pages remain: with totalPage 3,
						// pageNumber 2 gives BOTH and pageNumber 3 leaves only pull-down.
						plv.setMode(response.videos.totalPage <= response.videos.pageNumber ? Mode.PULL_FROM_START : Mode.BOTH);
					}
					// Seen only when the list is still empty after a successful load.
					emptyView.setText("暂无内容");
				} else {
					emptyView.setText("加载失败，重试请下拉刷新");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w(TAG, "loadPage fail");
				emptyView.setText("加载失败，重试请下拉刷新");
				plv.onRefreshComplete();
				Log.e(TAG, error.toString());
			}
		});
		// Set before sending so the empty view reads as loading until a response arrives.
		emptyView.setText("正在加载...");
		req.setTag(this);
		mRequestQueue.add(req);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadPage(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Builds on curPage as last reported, so a failed request leaves it unchanged and the next
		// pull asks for the same page again.
		loadPage(curPage + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBigEventItem:
			// 点击了大事件
			MediaInfo c = (MediaInfo) v.getTag();
			if (c != null) {
				Log.d(TAG, "点击了大事件:" + c);
				Intent it = new Intent(getActivity(), DetailPlayAct.class);
				it.putExtra("extra_media", c);
				startActivity(it);
			}
			break;
		case R.id.nivRecommend:
			// topData stays null until a response with a non-empty top list arrives.
			if (topData != null) {
				Intent it = new Intent(getActivity(), DetailPlayAct.class);
				it.putExtra("extra_media", topData);
				startActivity(it);
			}
			break;

		default:
			break;
		}
	}

}
