/*
 * Lists MediaInfo search results by title using the platform simple_list_item_1 row. Callers
 * change the list from getData in place; this adapter never calls notifyDataSetChanged itself.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表适配器，显示节目标题
 */
public class SearchResultAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MediaInfo> data = new ArrayList<MediaInfo>();

	public SearchResultAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
	}

	public List<MediaInfo> getData() {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled view is offered; text1 is rebound to this position's
			// title on every call.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
		tvTitle.setText(data.get(position).title);
		return convertView;
	}
}
