/*
 * Fills a list of categories in which each row shows a title and a full-height grid of that
 * category's videos. The adapter is also the click listener for every row's grid: a tap reads the
 * MediaInfo from the tapped grid's own adapter and opens DetailPlayAct with it as the
 * "extra_media" extra.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.Category;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.ui.DetailPlayAct;
import com.velronor.d8tv.mobile.ui.widget.FullHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter implements
		android.widget.AdapterView.OnItemClickListener {

	private Context ctx;
	private List<Category> data = new ArrayList<Category>();
	private LayoutInflater mInflater;

	public CategoryAdapter(Context ctx) {
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	public List<Category> getData() {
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
			convertView = mInflater.inflate(R.layout.item_category, null);
			ViewHolder vh = new ViewHolder();
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.llSelectionBar = (LinearLayout) convertView
					.findViewById(R.id.llSelectionBar);
			vh.fhgvLanMu = (FullHeightGridView) convertView
					.findViewById(R.id.fhgvLanMu);
			// One listener serves every row. onItemClick uses the parent it is given to find out
			// which category's grid was tapped.
			vh.fhgvLanMu.setOnItemClickListener(this);
			//不设置这一句， 会引起item点击颜色变化， 视觉感不佳
			vh.fhgvLanMu.setSelector(new ColorDrawable(Color.TRANSPARENT));
			View tvEmpty = convertView.findViewById(R.id.tvEmpty);
			// The grid shows tvEmpty whenever it has no adapter or its adapter is empty.
			vh.fhgvLanMu.setEmptyView(tvEmpty);
			vh.ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
			
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		Category c = data.get(position);
		// When the category is null, the recycled row keeps the title, grid and tag it was last
		// given.
		if (c != null) {
			vh.tvTitle.setText(c.title);
			if (c.list != null) {
				// Each bind creates a new HomeVideoAdapter with a copy of the category's list, so
				// a recycled row never shares item data with the row it last showed.
				HomeVideoAdapter adapter = new HomeVideoAdapter(ctx);
				adapter.getData().clear();
				adapter.getData().addAll(c.list);
				adapter.notifyDataSetChanged();
				vh.fhgvLanMu.setAdapter(adapter);
			} else {
				// 复用的行不能留着上一个栏目的视频
				vh.fhgvLanMu.setAdapter(null);
			}
			
			vh.llSelectionBar.setTag(c);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView tvTitle;
		public FullHeightGridView fhgvLanMu;
		LinearLayout llSelectionBar;
		private ImageView ivMore;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// parent is the grid that was tapped, so its adapter gives the item at position, cast to
		// MediaInfo.
		MediaInfo mi = (MediaInfo) ((Adapter) parent.getAdapter())
				.getItem(position);
		Intent it = new Intent(ctx, DetailPlayAct.class);
		it.putExtra("extra_media", mi);
		ctx.startActivity(it);
	}
}
