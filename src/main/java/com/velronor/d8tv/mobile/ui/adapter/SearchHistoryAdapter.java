/*
 * Shows each SearchHistory keyword in the platform's single-line list item. Callers change the
 * list returned by getData in place; the adapter itself never calls notifyDataSetChanged.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.d8tv.mobile.bean.db.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录列表适配器，显示关键字
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SearchHistory> data = new ArrayList<SearchHistory>();

	public SearchHistoryAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	public List<SearchHistory> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows skip inflation, and the text is rebound on every call, so a reused
			// view never shows a stale keyword.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tvKeyWord = (TextView) convertView.findViewById(android.R.id.text1);
		tvKeyWord.setText(data.get(position).keyword);
		return convertView;
	}
}
