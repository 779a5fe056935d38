/*
 * Shows comments in a list, one row each with the nickname, creation time, support count and text.
 * Row views are recycled through a ViewHolder kept as the view's tag, so findViewById runs only
 * when a row is first inflated.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context ctx;
	private List<Comment> data = new ArrayList<Comment>();
	private LayoutInflater mInflater;

	public CommentAdapter(Context ctx) {
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	public List<Comment> getData() {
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

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tvCreateTime);
			holder.tvSupportCount = (TextView) convertView
					.findViewById(R.id.tvSupportCount);
			holder.tvCommendContent = (TextView) convertView
					.findViewById(R.id.tvCommendContent);
			holder.btnSupport = (Button) convertView
					.findViewById(R.id.btnSupport);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment cm = data.get(position);
		// The support button carries its Comment as a tag, so a click handler can tell which
		// comment it belongs to. The button is disabled once isSupported is true.
		holder.btnSupport.setTag(cm);
		holder.btnSupport.setEnabled(!cm.isSupported);
		holder.tvNickName.setText(cm.nickName);
		holder.tvCreateTime.setText(cm.createTime);
		// count is a number, so it is turned into a string; otherwise setText would read it as a
		// resource id.
		holder.tvSupportCount.setText(String.valueOf(cm.count));
		holder.tvCommendContent.setText(cm.des);
		return convertView;
	}

	class ViewHolder {
		public TextView tvNickName;
		public TextView tvCreateTime;
		public TextView tvSupportCount;
		public TextView tvCommendContent;
		public Button btnSupport;
	}

}
