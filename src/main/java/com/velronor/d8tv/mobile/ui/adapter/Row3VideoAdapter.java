/*
 * Groups a flat list of MediaInfo into list rows of three tiles. Each row is a horizontal
 * LinearLayout built on first use with three equal-weight tiles. Their holders are stored as an
 * array tag on the row and reused when the row is recycled. getView binds each tile to its item
 * and keeps the item in a tile tag; the shared click handler reads that tag to open DetailPlayAct
 * with the item.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.DetailPlayAct;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频节目列表适配器，每行三个节目
 */
public class Row3VideoAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = "Row3VideoAdapter";
	private static final int COLUMN_NUM = 3;
	private LayoutInflater mInflater;
	private List<MediaInfo> data = new ArrayList<MediaInfo>();
	private Context ctx;

	public Row3VideoAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		this.ctx = ctx;
	}

	public List<MediaInfo> getData() {
		return data;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 items give (7 + 2) / 3 = 3 rows, and 0 items give 0 rows.
		return (data.size() + COLUMN_NUM - 1) / COLUMN_NUM;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the first item of the row.
		return data.get(COLUMN_NUM * position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每行展示三个节目的标题、作者、来源和海报，不足三个时多余的栏隐藏
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder[] vhs = null;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(ctx);
			row.setOrientation(LinearLayout.HORIZONTAL);
			vhs = new ViewHolder[COLUMN_NUM];
			for (int i = 0; i < COLUMN_NUM; i++) {
				View tile = mInflater.inflate(R.layout.item_video, row, false);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tile.getLayoutParams();
				// Width 0 with weight 1 splits the row evenly among the three tiles.
				lp.width = 0;
				lp.weight = 1;
				row.addView(tile, lp);

				ViewHolder vh = new ViewHolder();
				vh.tile = tile;
				vh.nivPoster = (NetImageView) tile.findViewById(R.id.nivPoster);
				vh.tvTitle = (TextView) tile.findViewById(R.id.tvTitle);
				vh.tvDes = (TextView) tile.findViewById(R.id.tvDes);
				vh.tvSubTitle = (TextView) tile.findViewById(R.id.tvSubTitle);
				vh.nivPoster.setDefaultImageResId(R.drawable.img_horizontal_default);
				vh.nivPoster.setErrorImageResId(R.drawable.img_horizontal_default);
				tile.setTag(vh);
				// One listener serves all tiles; it finds the item through the tile tag, not the
				// row position.
				tile.setOnClickListener(this);
				vhs[i] = vh;
			}
			row.setTag(vhs);
			convertView = row;
		} else {
			vhs = (ViewHolder[]) convertView.getTag();
		}
		for (int i = 0; i < COLUMN_NUM; i++) {
			ViewHolder vh = vhs[i];
			// Row 2, for example, covers items 6, 7 and 8.
			int index = COLUMN_NUM * position + i;
			if (index < data.size()) {
				MediaInfo c = data.get(index);
				vh.tile.setTag(R.id.tag_category, c);
				vh.tvTitle.setText(c.title);
				vh.tvDes.setText(c.source);
				vh.tvSubTitle.setText(c.author);
				vh.nivPoster.setImageUrl(c.tinyImage, MyVolley.getImageLoader());
				vh.tile.setVisibility(View.VISIBLE);
			} else {
				// Clearing the tag makes a click on an empty slot do nothing, even when the
				// recycled tile held an item before.
				vh.tile.setTag(R.id.tag_category, null);
				// INVISIBLE rather than GONE keeps the empty slots' space, so the tiles in a short
				// last row stay as wide as in full rows.
				vh.tile.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		MediaInfo c = (MediaInfo) v.getTag(R.id.tag_category);
		if (c != null) {
			Log.d(TAG, "列表item点击：" + c);
			Intent it = new Intent(ctx, DetailPlayAct.class);
			// The MediaInfo travels in the Intent under the key extra_media.
			it.putExtra("extra_media", c);
			ctx.startActivity(it);
		}
	}

	private class ViewHolder {
		public View tile;
		public NetImageView nivPoster;
		public TextView tvTitle;
		public TextView tvSubTitle;
		public TextView tvDes;
	}
}
