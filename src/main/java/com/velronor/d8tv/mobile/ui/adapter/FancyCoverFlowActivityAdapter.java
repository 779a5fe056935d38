/*
 * Supplies the pages of an activity cover flow from string maps that hold title, des, count, flag
 * and tinyImage. Each page is sized to the parent's current size and shows the poster, the page
 * position, the remaining count and a claim button. The button is enabled only while the item is
 * unclaimed and its count is still above zero.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlow;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlowAdapter;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FancyCoverFlowActivityAdapter extends FancyCoverFlowAdapter{
	private Context ctx;
	/**
	 * Final, so callers fill it through getData and then call notifyDataSetChanged.
	 */
	private final List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private LayoutInflater mInflater;

	public FancyCoverFlowActivityAdapter(Context ctx){
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	public List<HashMap<String, String>> getData() {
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
			reuseableView = mInflater.inflate(R.layout.item_activity, null);
			
			ViewHolder vh = new ViewHolder();
			vh.tvState = (TextView) reuseableView.findViewById(R.id.tvState);
			vh.tvTitle = (TextView) reuseableView.findViewById(R.id.tvTitle);
			vh.tvCount = (TextView) reuseableView.findViewById(R.id.tvCount);
			vh.tvDes = (TextView) reuseableView.findViewById(R.id.tvDes);
			vh.tvPageNumber = (TextView) reuseableView.findViewById(R.id.tvPageNumber);
			vh.btnGetCode = (Button) reuseableView.findViewById(R.id.btnGetCode);
			vh.nivPoster = (NetImageView) reuseableView.findViewById(R.id.nivPoster);
			vh.nivPoster.setDefaultImageResId(R.drawable.img_horizontal_default);
			vh.nivPoster.setErrorImageResId(R.drawable.img_horizontal_default);
			
			reuseableView.setTag(vh);
		}

		int w = viewGroup.getWidth();
		int h = viewGroup.getHeight();
		// The sizes are recalculated on every bind from the parent's current width and height. For
		// example, a 700 by 480 parent gives a 501 by 401 page.
		FancyCoverFlow.LayoutParams lp = new FancyCoverFlow.LayoutParams((int) (w/1.4)+1, (int)(h/1.2)+1);
		reuseableView.setLayoutParams(lp);
		ViewHolder vh = (ViewHolder) reuseableView.getTag();
		if(data.size() > 0){
			HashMap<String, String> map = data.get(i);
			// count and flag must be decimal integer strings. A missing or non-numeric value makes
			// parseInt throw.
			int count = Integer.parseInt(map.get("count"));
			int flag = Integer.parseInt(map.get("flag"));
			// For the third of five items this shows "3/5".
			vh.tvPageNumber.setText((i+1)+"/"+getCount());
			vh.tvTitle.setText(map.get("title"));
			vh.tvDes.setText(map.get("des"));
			vh.tvCount.setText(String.format(ctx.getResources().getString(R.string.labLastCount), map.get("count")));
			vh.nivPoster.setImageUrl(map.get("tinyImage"), MyVolley.getImageLoader());
			vh.btnGetCode.setEnabled(flag == 0);
			vh.btnGetCode.setText(flag == 0?"领取":"已领取");
			// The claim button carries the whole map as its tag, so a click handler can read the
			// activity it belongs to.
			vh.btnGetCode.setTag(map);
			// A count of zero or less marks the activity as ended and disables the button even
			// when flag is 0.
			if(count > 0){
				vh.tvState.setText("进行中");
				vh.tvState.setEnabled(true);
				if(flag == 0)	
					vh.btnGetCode.setEnabled(true);
			}else{
				vh.tvState.setText("已结束");
				vh.tvState.setEnabled(false);
				vh.btnGetCode.setEnabled(false);
			}
		}
		return reuseableView;
	}
	
	class ViewHolder{
		TextView tvState;
		TextView tvTitle;
		TextView tvPageNumber;
		TextView tvCount;
		TextView tvDes;
		NetImageView nivPoster;
		Button btnGetCode;
	}
	

}
