/*
 * Runs keyword searches for videos and uses a ViewFlipper to switch between three panels: server
 * hot words (child 0), results (child 1) and locally stored search history (child 2). A search can
 * start from the search button, the keyboard's enter or search action, a hot word, or a history
 * entry. Each of these goes through doSearch, which shows the results panel, sends the keyword and
 * records it in the history table. Typing in the keyword box reloads the history and shows it, and
 * clicking a result opens DetailPlayAct.
 */
package com.velronor.d8tv.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.bean.db.SearchHistory;
import com.velronor.d8tv.mobile.bean.result.BaseResult;
import com.velronor.d8tv.mobile.bean.result.HotWordResult;
import com.velronor.d8tv.mobile.bean.result.SearchResult;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.comm.util.Constant;
import com.velronor.d8tv.mobile.comm.util.GsonRequest;
import com.velronor.d8tv.mobile.comm.util.StringUtil;
import com.velronor.d8tv.mobile.comm.util.UIHelper;
import com.velronor.d8tv.mobile.comm.util.ViewId;
import com.velronor.d8tv.mobile.db.dao.SearchHistoryDao;
import com.velronor.d8tv.mobile.ui.adapter.HotWordAdapter;
import com.velronor.d8tv.mobile.ui.adapter.SearchHistoryAdapter;
import com.velronor.d8tv.mobile.ui.adapter.SearchResultAdapter;

import java.util.HashMap;
import java.util.List;

public class SearchAct extends BaseAct implements OnItemClickListener, OnEditorActionListener, TextWatcher {

	@ViewId(R.id.vfBox)
	private ViewFlipper vfBox;

	// 搜索热词
	@ViewId(R.id.gvHotKeyWord)
	private GridView gvHotKeyWord;
	@ViewId(R.id.etKeyWord)
	private EditText etKeyWord;
	private HotWordAdapter hotWordAdapter;
	private SearchHistoryDao mSearchHistoryDao;
	/**
	 * Assigned twice in initView; afterwards it points to the count label in the result header,
	 * which is the one doSearch updates.
	 */
	private TextView tvSearchResultCount;
	// 搜索记录
	@ViewId(R.id.lvSerachHistory)
	private ListView lvSerachHistory;
	private SearchHistoryAdapter searchHistoryAdapter;
	// 搜索结果
	@ViewId(R.id.lvSerachResult)
	private ListView lvSerachResult;
	private SearchResultAdapter searchResultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		// initData must run first: initView hands hotWordAdapter to the grid, and its
		// updateSearchHistory call needs mSearchHistoryDao.
		initData();
		initView();
	}

	private void initData() {
		hotWordAdapter = new HotWordAdapter(this);
		getHotKeyWords();
		mSearchHistoryDao = new SearchHistoryDao(this);
	}

	private void initView() {
		etKeyWord.setOnEditorActionListener(this);
		etKeyWord.addTextChangedListener(this);
		vfBox.setDisplayedChild(0);

		gvHotKeyWord.setOnItemClickListener(this);
		gvHotKeyWord.setAdapter(hotWordAdapter);
		gvHotKeyWord.requestFocus();

		// search history
		View v = LayoutInflater.from(this).inflate(R.layout.view_search_history_header, null);
		tvSearchResultCount = (TextView) v.findViewById(R.id.tvSearchResultCount);
		// The header is added before setAdapter, which older ListView versions require.
		lvSerachHistory.addHeaderView(v);
		searchHistoryAdapter = new SearchHistoryAdapter(this);
		updateSearchHistory();
		lvSerachHistory.setAdapter(searchHistoryAdapter);
		lvSerachHistory.setOnItemClickListener(this);

		// search result
		View v2 = LayoutInflater.from(this).inflate(R.layout.view_search_result_header, null);
		tvSearchResultCount = (TextView) v2.findViewById(R.id.tvSearchResultCount);
		lvSerachResult.addHeaderView(v2);
		searchResultAdapter = new SearchResultAdapter(this);
		lvSerachResult.setAdapter(searchResultAdapter);
		lvSerachResult.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnDoSearch:
			doSearch(etKeyWord.getText().toString());
			break;
		case R.id.llHistoryHeader:
			// Clicking the history header deletes every stored keyword and then reloads the now
			// empty list.
			mSearchHistoryDao.deleteAll();
			updateSearchHistory();
			break;
		}
	}

	private void updateSearchHistory() {
		// Newest 20 keywords; " 0,20 " is offset 0 and count 20, the same form RecordAct uses.
		List<SearchHistory> data = mSearchHistoryDao.queryList(null, null, null, null, null, " searchTime desc ",
				" 0,20 ");
		searchHistoryAdapter.getData().clear();
		searchHistoryAdapter.getData().addAll(data);
		searchHistoryAdapter.notifyDataSetChanged();
	}

	private void getHotKeyWords() {
		GsonRequest<HotWordResult> req = new GsonRequest<HotWordResult>(Constant.URL_SEARCH_HOT_WORD,
				HotWordResult.class, null, new Response.Listener<HotWordResult>() {
					@Override
					public void onResponse(HotWordResult response) {
						// A null or non-success reply leaves the grid empty, and no error listener
						// is given, so a failed request shows nothing either; words are appended
						// because this runs once, from initData.
						if (null != response && response.result == BaseResult.RESULT_SUCCESS) {
							hotWordAdapter.getData().addAll(response.hotwords);
							hotWordAdapter.notifyDataSetChanged();
						}
					}
				}, null);
		MyVolley.getRequestQueue().add(req);
	}

	private void doSearch(String keyword) {
		if (StringUtil.isEmpty(keyword)) {
			Toast.makeText(this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// setText fires afterTextChanged, which switches to the history panel, so the switch
			// to the results panel has to come after it or the history would cover the results.
			etKeyWord.setText(keyword);
			etKeyWord.setSelection(keyword.length());
			etKeyWord.clearFocus();
			UIHelper.closeInputWindow(this, etKeyWord);
			vfBox.setDisplayedChild(1);

			// Results from the previous search are cleared and the header shows a searching
			// message until one of the callbacks replaces it.
			searchResultAdapter.getData().clear();
			searchResultAdapter.notifyDataSetChanged();
			tvSearchResultCount.setText("正在搜索...");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("title", keyword);
			GsonRequest<SearchResult> req = new GsonRequest<SearchResult>(Constant.URL_SEARCH,
					SearchResult.class, param, new Response.Listener<SearchResult>() {
						@Override
						public void onResponse(SearchResult response) {
							if (null != response && response.result == BaseResult.RESULT_SUCCESS && response.videos != null) {
								searchResultAdapter.getData().addAll(response.videos);
								searchResultAdapter.notifyDataSetChanged();
								// The count is the number of videos in this reply: 12 videos puts
								// 12 into the header text.
								tvSearchResultCount.setText(String.format("共找到%1$d条结果", response.videos.size()));
							} else {
								tvSearchResultCount.setText("搜索失败");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							tvSearchResultCount.setText("搜索失败");
						}
					});
			MyVolley.getRequestQueue().add(req);

			// The keyword is saved as soon as the request is queued, whatever the request's
			// outcome.
			SearchHistory entity = new SearchHistory();
			entity.keyword = keyword;
			entity.searchTime = System.currentTimeMillis();
			// Deleting every row with the same keyword before inserting keeps one entry per
			// keyword, so repeating a search moves it to the top of the time-ordered history.
			mSearchHistoryDao.delete(" keyword=? ", new String[] { keyword });
			mSearchHistoryDao.insert(entity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gvHotKeyWord: {
			// Each hot word is a map, and its "title" entry is the keyword searched.
			final String keyword = hotWordAdapter.getData().get(position).get("title");
			doSearch(keyword);
			break;
		}
		case R.id.lvSerachResult: {
			// Positions count the header view, so it is subtracted; a click on the header itself
			// gives a negative index and is ignored.
			if (position - lvSerachResult.getHeaderViewsCount() >= 0) {
				MediaInfo mi = searchResultAdapter.getData().get(position - lvSerachResult.getHeaderViewsCount());
				if (mi != null) {
					Intent it = new Intent(this, DetailPlayAct.class);
					mi.cid = null;
					it.putExtra("extra_media", mi);
					startActivity(it);
				}
			}
			break;
		}
		case R.id.lvSerachHistory: {
			if (position - lvSerachResult.getHeaderViewsCount() >= 0) {
				SearchHistory sh = searchHistoryAdapter.getData().get(position - lvSerachHistory.getHeaderViewsCount());
				doSearch(sh.keyword);
			}
			break;
		}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.i("test", "action=" + actionId);
		switch (actionId) {
		case EditorInfo.IME_NULL:
		case EditorInfo.IME_ACTION_SEARCH:
			// 回车键按下与抬起各回调一次,只在按下时搜索
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				break;
			}
			doSearch(etKeyWord.getText().toString());
			etKeyWord.clearFocus();
			break;
		}
		// Returning true consumes every editor action, including ones not handled above.
		return true;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		updateSearchHistory();
		vfBox.setDisplayedChild(2);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
