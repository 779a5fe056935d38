/*
 * Fragment that shows a paged anime video list under a five-tab strip: tabs 0 to 3 set a numeric
 * type and reload page 1, and tab 4 switches to filter mode (type null) and toggles a panel of
 * category, area and year radio groups built from a separate filter-conditions request.
 * loadAnimeList turns the shared fields type, item, area and year into query parameters and sends
 * one tagged Volley request, cancelling any earlier list request first. Its response fills the
 * header with the first "top" item and replaces (page 1) or extends (later pages) the adapter
 * data. Pull down reloads page 1 and pull up asks for curPage + 1. onDetach cancels both request
 * tags.
 */
package com.velronor.d8tv.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.result.AnimeFilterConditionsResult;
import com.velronor.d8tv.mobile.bean.result.AnimePageResult;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.ui.adapter.Row3VideoAdapter;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;
import com.velronor.d8tv.mobile.ui.widget.SlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

/**
 * 动漫分类界面
 */
public class AnimeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	protected static final String TAG = "AnimeFragment";
	//请求队列邮戳
	protected static final String REQUEST_TAG_LIST = "request_tag_list";

	/**
	 * Page number of the last successful list response, taken from the server; pull-up requests
	 * curPage + 1.
	 */
	protected int curPage = 1;
	private PullToRefreshListView ptrlv;
	private ListView listView;
	private Row3VideoAdapter listAdapter;
	private RequestQueue mRequestQueue;
	private TextView emptyView;
	@ViewId(R.id.tabs)
	private SlidingTabStrip tabs;
	@ViewId(R.id.tvTopTitle)
	private TextView tvTopTitle;
	private TextView tabCategory;
	@ViewId(R.id.rgCategory)
	private RadioGroup rgCategory;
	@ViewId(R.id.rgArea)
	private RadioGroup rgArea;
	@ViewId(R.id.rgYear)
	private RadioGroup rgYear;
	@ViewId(R.id.lCategoryHeader)
	private LinearLayout lCategoryHeader;
	@ViewId(R.id.fImgHeader)
	private FrameLayout fImgHeader;
	@ViewId(R.id.nivRecommend)
	private NetImageView nivRecommend;
	private View headerView;
	private Drawable triangleDown, triangleUp;
	/**
	 * cid of the checked Condition in each radio group; null until filter conditions arrive and a
	 * button gets checked, and sent only while type is null.
	 */
	private String item, area, year;
	/**
	 * Index of the last clicked tab; -1 makes the first tap on any tab reload, while repeat taps
	 * on the same tab skip the reload.
	 */
	private int lastPosition = -1;
	/**
	 * "1" matches tab 0, the default; null means filter mode, where item, area and year are sent
	 * instead.
	 */
	private String type = "1";
	/**
	 * First entry of the last response's top list; while null, a tap on the header image does
	 * nothing.
	 */
	private MediaInfo topData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with the container for layout params but not attached; the fragment manager
		// attaches the returned view.
		View v = getActivity().getLayoutInflater().inflate(R.layout.frg_anime, container, false);
		// initView must run first, because initData touches headerView, the adapter, emptyView and
		// the injected views.
		initView(v);
		initData();
		return v;
	}

	private void initData() {
		// The filter and list requests run in parallel; this first list load uses type "1", so the
		// still-null filters are not sent.
		loadFilterConditions();
		loadAnimeList(type, 1, item, area, year);
		// Volley delivers responses on the main thread after this method returns, so this reset
		// always lands before the list response fills the views again.
		topData = null;
		headerView.setVisibility(View.INVISIBLE);
		tvTopTitle.setText(null);
		nivRecommend.setImageUrl(null, MyVolley.getImageLoader());
		// Removes the four placeholder items added in initView.
		listAdapter.getData().clear();
		listAdapter.notifyDataSetChanged();
		emptyView.setText("正在加载...");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so the queue is set before initData sends the first
		// list request.
		mRequestQueue = MyVolley.getRequestQueue();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 离开界面后取消还未返回的请求
		mRequestQueue.cancelAll(REQUEST_TAG_LIST);
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@SuppressLint("ResourceAsColor")
	private void initView(View v) {
		ptrlv = (PullToRefreshListView) v.findViewById(R.id.ptrlvAnime);
		ptrlv.setOnRefreshListener(this);
		listView = ptrlv.getRefreshableView();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);
		// 空白View
		emptyView = new TextView(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(params);
		emptyView.setText("暂无内容");
		emptyView.setTextColor(Color.GRAY);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		headerView = getActivity().getLayoutInflater().inflate(R.layout.frg_anime_head, null);

		// The header is added before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView);
		// Fills the @ViewId fields from v; every use of those fields below depends on this call.
		UIHelper.initInjectedView(this, v);
		nivRecommend.setDefaultImageResId(R.drawable.img_horizontal_default);
		nivRecommend.setErrorImageResId(R.drawable.img_horizontal_default);
		nivRecommend.setOnClickListener(this);
		rgCategory.setOnCheckedChangeListener(this);
		rgArea.setOnCheckedChangeListener(this);
		rgYear.setOnCheckedChangeListener(this);
		listAdapter = new Row3VideoAdapter(getActivity());
		// 4个空item避免看到空白
		listAdapter.getData().add(new MediaInfo());
		listAdapter.getData().add(new MediaInfo());
		listAdapter.getData().add(new MediaInfo());
		listAdapter.getData().add(new MediaInfo());
		listView.setAdapter(listAdapter);

		tabs.setShouldExpand(true);
		tabs.setTextColorResource(R.color.gray);
		tabs.setTabSelTextColor(getResources().getColor(R.color.theme_color));
		tabs.setIndicatorColor(getResources().getColor(R.color.theme_color));
		tabs.setDividerColor(getResources().getColor(R.color.transparent));
		tabs.setTabPaddingLeftRight(0);
		tabs.setTextSize(UIHelper.dip2px(getActivity(), 20));
		tabs.setTabBackground(0);
		tabs.setUnderlineColor(getResources().getColor(R.color.divider_line));
		tabs.setTypeface(null, Typeface.NORMAL);
		tabs.setTabClickListener(new SlidingTabStrip.TabClickListener() {

			@Override
			public void onTabClick(int position, View tab) {
				// getCount gives five tabs: positions 0 to 3 are titles and 4 is the category tab.
				// For example, tab 1 ("最热") gives type "2".
				if (position != 4) {
					type = String.valueOf(position+1);
					fImgHeader.setVisibility(View.VISIBLE);
					lCategoryHeader.setVisibility(View.GONE);
					tabCategory.setTextColor(getResources().getColor(R.color.gray));
					tabCategory.setCompoundDrawables(null, null, triangleDown, null);
				} else {
					// A null type makes loadAnimeList send the filter values instead of a type.
					type = null;
					fImgHeader.setVisibility(View.GONE);
					listAdapter.notifyDataSetChanged();
					tabCategory.setTextColor(getResources().getColor(R.color.theme_color));
					if (lCategoryHeader.getVisibility() == View.VISIBLE) {
						lCategoryHeader.setVisibility(View.GONE);
						tabCategory.setCompoundDrawables(null, null, triangleDown, null);
					} else {
						lCategoryHeader.setVisibility(View.VISIBLE);
						tabCategory.setCompoundDrawables(null, null, triangleUp, null);
					}
				}
				// Same reset as initData. A second tap on the category tab only toggles the panel,
				// without a reload.
				if (lastPosition != position) {
					lastPosition = position;
					loadAnimeList(type, 1, item, area, year);
					topData = null;
					headerView.setVisibility(View.INVISIBLE);
					tvTopTitle.setText(null);
					nivRecommend.setImageUrl(null, MyVolley.getImageLoader());
					listAdapter.getData().clear();
					listAdapter.notifyDataSetChanged();
					emptyView.setText("正在加载...");
				}

			}
		});
		tabs.setAdapter(new SlidingTabStrip.SlidingTabAdapter() {
			private final String TITLES[] = { "最新", "最热", "新番", "经典" };

			@Override
			public int getCount() {
				// The extra slot is the category tab at position 4.
				return TITLES.length + 1;
			}

			@Override
			public View getView(int position) {
				if (position < TITLES.length) {
					TextView tab = new TextView(getActivity());
					tab.setText(TITLES[position]);
					tab.setGravity(Gravity.CENTER);
					tab.setSingleLine();
					return tab;
				} else {
					LayoutInflater mInflater = getActivity().getLayoutInflater();
					View tab = mInflater.inflate(R.layout.tab_category, null);
					// tabCategory and both triangles are created only here; onTabClick uses them,
					// so it relies on the strip having built position 4.
					tabCategory = (TextView) tab.findViewById(R.id.tvTabName);
					triangleUp = getResources().getDrawable(R.drawable.triangle_up);
					// setCompoundDrawables draws with the given bounds as they are, so each
					// drawable is sized here, shifted 5 px right to leave a gap after the text.
					triangleUp.setBounds(5, 0, triangleUp.getIntrinsicWidth() + 5, triangleUp.getIntrinsicHeight());
					triangleDown = getResources().getDrawable(R.drawable.triangle_down);
					triangleDown.setBounds(5, 0, triangleDown.getMinimumWidth() + 5, triangleDown.getMinimumHeight());
					tabCategory.setCompoundDrawables(null, null, triangleDown, null);
					return tab;
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button's tag is the Condition it was built from, so its cid becomes the group's
		// filter. Every change reloads page 1, including the programmatic check of each group's
		// first button in loadFilterConditions.
		switch (group.getId()) {
		case R.id.rgCategory:
			RadioButton rb = (RadioButton) group.findViewById(checkedId);
			AnimeFilterConditionsResult.Condition c = (AnimeFilterConditionsResult.Condition) rb.getTag();
			item = c.cid;
			break;

		case R.id.rgArea:
			rb = (RadioButton) group.findViewById(checkedId);
			c = (AnimeFilterConditionsResult.Condition) rb.getTag();
			area = c.cid;
			break;

		case R.id.rgYear:
			rb = (RadioButton) group.findViewById(checkedId);
			c = (AnimeFilterConditionsResult.Condition) rb.getTag();
			year = c.cid;
			break;
		}
		loadAnimeList(type, 1, item, area, year);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nivRecommend:
			// topData stays null until a list response carries a top item.
			if (topData != null) {
				Intent it = new Intent(getActivity(), DetailPlayAct.class);
				it.putExtra("extra_media", topData);
				startActivity(it);
			}
			break;
		}

	}

	/**
	 * 加载读取列表数据显示
	 */
	private void loadAnimeList(final String type, final int pageNum, final String item, final String area,
			final String year) {
		Log.d(TAG, "loadAnimeList:type=" + type + ",pageNum=" + pageNum + ",item=" + item + ",area=" + area + ",year="
				+ year);
		// The anonymous subclass fills the map in an instance initializer from the final
		// arguments. For example, type null, item "a" and area and year null give page, count "12"
		// and item "a".
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("page", String.valueOf(pageNum));
				put("count", "12");
				if (type != null) {
					put("type", type);
				} else {
					if (item != null)
						put("item", item);
					if (area != null)
						put("area", area);
					if (year != null)
						put("year", year);
				}
			}
		};
		// The body is mapped to AnimePageResult, and exactly one of the two listeners runs.
		GsonRequest<AnimePageResult> req = new GsonRequest<AnimePageResult>(
				Constant.URL_ANIME, AnimePageResult.class, params, new Listener<AnimePageResult>() {
			@Override
			public void onResponse(AnimePageResult response) {
				Log.d(TAG, "loadPage success");
				// Stops the refresh indicator whatever the result.
				ptrlv.onRefreshComplete();
				if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
					// With no top item, topData keeps its value, which is null after a reset.
					if (response.top != null && response.top.size() > 0) {
						topData = response.top.get(0);
						tvTopTitle.setText(topData.title);
						nivRecommend.setImageUrl(topData.greatImage, MyVolley.getImageLoader());
						headerView.setVisibility(View.VISIBLE);
					}
					if (topData == null)
						Log.i(TAG, " 无顶部数据");
					// 判断是否为第一页，是的话移除其他数据
					if (response.videos != null && response.videos.pageNumber == 1) {
						listAdapter.getData().clear();
						listAdapter.notifyDataSetChanged();
					}
					if (response.videos != null) {
						if (response.videos.list != null && response.videos.list.size() > 0) {
							listAdapter.getData().addAll(response.videos.list);
							listAdapter.notifyDataSetChanged();
						} else {
							Log.i(TAG, "该type无列表数据");
							emptyView.setText("暂无内容");
						}
						// Uses the server's page number, not the requested one. For example,
						// totalPage 3 and pageNumber 2 give BOTH, so pull-up asks for page 3, and
						// that response switches to PULL_FROM_START.
						curPage = response.videos.pageNumber;
						// 是最后一页时禁用上刷新功能
						ptrlv.setMode(response.videos.totalPage <= response.videos.pageNumber ? Mode.PULL_FROM_START
								: Mode.BOTH);
					} else
						Log.i(TAG, "该type无列表数据");
				} else {
					// The current items stay; only the empty-view text changes, and it shows only
					// when the list is empty.
					emptyView.setText("加载失败，重试请下拉刷新");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w(TAG, "loadPage fail");
				// Same failure text as a non-success result, so a pull-down reload is the retry
				// path.
				emptyView.setText("加载失败，重试请下拉刷新");
				ptrlv.onRefreshComplete();
				Log.e(TAG, error.toString());
			}
		});
		// Cancelling before adding means a slower earlier list request, such as one for a previous
		// tab, cannot overwrite this one's results; the new request is not yet queued, so it is
		// not cancelled.
		req.setTag(REQUEST_TAG_LIST);
		mRequestQueue.cancelAll(REQUEST_TAG_LIST);
		mRequestQueue.add(req);
	}

	/**
	 * 加载读取动漫分类和筛选条件数据显示
	 */
	private void loadFilterConditions() {
		Log.i(TAG, "加载分类");
		// No parameters are sent for the filter conditions.
		GsonRequest<AnimeFilterConditionsResult> req = new GsonRequest<AnimeFilterConditionsResult>(
				Constant.URL_ANIME_FILTER_CONDITIONS, AnimeFilterConditionsResult.class, null,
				new Listener<AnimeFilterConditionsResult>() {
					@Override
					public void onResponse(AnimeFilterConditionsResult response) {
						// Each of the three groups gets one RadioButton per Condition, in response
						// order.
						if (response != null && response.result == BaseResult.RESULT_SUCCESS) {
							Log.d(TAG, "加载分类成功");
							if (response.item != null) {
								for (AnimeFilterConditionsResult.Condition c : response.item) {
									RadioButton rb = new RadioButton(getActivity());
									rb.setText(c.title);
									rb.setTag(c);
									rb.setTextColor(getResources().getColorStateList(
											R.drawable.selector_filter_rb_text_color));
									rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
									rb.setPadding(20, 0, 20, 0);
									// Hides the radio circle so only the styled text shows.
									rb.setButtonDrawable(android.R.color.transparent);
									rgCategory.addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
								}
							}
							// Checking the first button fires onCheckedChanged, which sets item
							// and starts a list load; each such load cancels the one before.
							if (rgCategory.getChildCount() > 0)
								((RadioButton) rgCategory.getChildAt(0)).setChecked(true);
							if (response.area != null) {
								for (AnimeFilterConditionsResult.Condition c : response.area) {
									RadioButton rb = new RadioButton(getActivity());
									rb.setText(c.title);
									rb.setTag(c);
									rb.setTextColor(getResources().getColorStateList(
											R.drawable.selector_filter_rb_text_color));
									rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
									rb.setPadding(20, 0, 20, 0);
									rb.setButtonDrawable(android.R.color.transparent);
									rgArea.addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
								}
							}
							if (rgArea.getChildCount() > 0)
								((RadioButton) rgArea.getChildAt(0)).setChecked(true);
							if (response.year != null) {
								for (AnimeFilterConditionsResult.Condition c : response.year) {
									RadioButton rb = new RadioButton(getActivity());
									rb.setText(c.title);
									rb.setTag(c);
									rb.setTextColor(getResources().getColorStateList(
											R.drawable.selector_filter_rb_text_color));
									rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
									rb.setPadding(20, 0, 20, 0);
									rb.setButtonDrawable(android.R.color.transparent);
									rgYear.addView(rb, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
								}
							}
							if (rgYear.getChildCount() > 0)
								((RadioButton) rgYear.getChildAt(0)).setChecked(true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.toString());
					}
				});
		// Tagged with the fragment so onDetach can cancel it.
		req.setTag(this);
		MyVolley.getRequestQueue().add(req);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull down always restarts from page 1 with the current type and filters.
		loadAnimeList(type, 1, item, area, year);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, curPage 2 requests page 3; pull-up is only available when the last response
		// was not the final page.
		loadAnimeList(type, curPage + 1, item, area, year);
	}
}
