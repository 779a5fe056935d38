/*
 * Lists the episodes of a media item and highlights the episode whose pid matches playingPid,
 * using the selected background and white text. Every other episode gets the plain background and
 * gray text.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

	private Context ctx;
	private List<MediaInfo> data = new ArrayList<MediaInfo>();
	private LayoutInflater mInflater;

	private String playingPid;

	public EpisodeAdapter(Context ctx) {
		this.ctx = ctx;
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
			convertView = mInflater.inflate(R.layout.item_episode, null);
		}

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		
		MediaInfo mi = data.get(position);
		tvTitle.setText(mi.title);
		// The comparison runs on each bind. When playingPid is null, no episode matches and all
		// rows get the plain style.
		if(mi.pid.equals(playingPid)){
			tvTitle.setBackgroundResource(R.drawable.shape_episode_sel_bg);
			tvTitle.setTextColor(ctx.getResources().getColor(R.color.white));
		}else{
			tvTitle.setBackgroundResource(R.drawable.shape_episode_bg);
			tvTitle.setTextColor(ctx.getResources().getColor(R.color.gray));
		}
		
		return convertView;
	}

	public String getPlayingPid() {
		return playingPid;
	}

	/**
	 * This only stores the value. The caller has to call notifyDataSetChanged so that rows already
	 * on screen are restyled.
	 */
	public void setPlayingPid(String playingPid) {
		this.playingPid = playingPid;
	}

}
