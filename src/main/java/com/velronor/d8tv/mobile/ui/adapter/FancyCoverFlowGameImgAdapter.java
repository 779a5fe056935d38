/*
 * Supplies the pages of a game-screenshot cover flow, each one image loaded from a URL through the
 * shared Volley image loader. Every page is sized to the parent's current size, and a vertical
 * placeholder is shown while the image loads and if it fails.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlow;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlowAdapter;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class FancyCoverFlowGameImgAdapter extends FancyCoverFlowAdapter{

	private Context ctx;
	/**
	 * Holds one image URL per page. Callers fill it through getData.
	 */
	private final List<String> data = new ArrayList<String>();
	private LayoutInflater mInflater;

	public FancyCoverFlowGameImgAdapter(Context ctx) {
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	public List<String> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Integer getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		if (reuseableView == null) {
			reuseableView = mInflater.inflate(R.layout.item_game_img, null);

			ViewHolder vh = new ViewHolder();
			vh.nivImg = (NetImageView) reuseableView.findViewById(R.id.nivImg);
			vh.nivImg.setDefaultImageResId(R.drawable.img_vertical_default);
			vh.nivImg.setErrorImageResId(R.drawable.img_vertical_default);

			reuseableView.setTag(vh);
		}

		int w = viewGroup.getWidth();
		int h = viewGroup.getHeight();
		// Same sizing as the activity cover flow: about 1/1.4 of the parent width and 1/1.2 of its
		// height, plus one pixel. For example, 700 by 480 gives 501 by 401.
		FancyCoverFlow.LayoutParams lp = new FancyCoverFlow.LayoutParams(
				(int) (w / 1.4) + 1, (int)(h / 1.2) + 1);
		reuseableView.setLayoutParams(lp);
		ViewHolder vh = (ViewHolder) reuseableView.getTag();
		String imgUrl = data.get(i);
		// A recycled page is given the new URL, so it loads the image for this position.
		vh.nivImg.setImageUrl(imgUrl, MyVolley.getImageLoader());

		return reuseableView;
	}

	class ViewHolder {
		NetImageView nivImg;
	}
}
