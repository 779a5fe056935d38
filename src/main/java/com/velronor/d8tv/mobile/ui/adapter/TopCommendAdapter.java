/*
 * Pager adapter for the home carousel. Each page is a NetImageView inflated from page_recommend;
 * it loads the item's greatImage through MyVolley's shared loader and carries the MediaInfo as its
 * tag. setData replaces the list and notifies the pager, and returning POSITION_NONE then makes
 * the pager rebuild every page.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页顶部推荐视频轮播适配器
 */
public class TopCommendAdapter extends PagerAdapter {

	private Context ctx;
	private List<MediaInfo> data = new ArrayList<MediaInfo>();

	/**
	 * 图片使用MyVolley的ImageLoader加载
	 */
	public TopCommendAdapter(Context ctx, RequestQueue requestQueue) {
		// MyVolley.init must have run before any page is created; otherwise getImageLoader returns
		// null.
		this.ctx = ctx;
	}

	public void setData(List<MediaInfo> data) {
		this.data.clear();
		// The items are copied into the adapter's own list, so later edits to the caller's list do
		// not reach the pager until setData is called again.
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public List<MediaInfo> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself serves as the key object that instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MediaInfo mi = data.get(position);
		// 布局中android:onClick="onClick"交给Activity处理
		NetImageView niv = (NetImageView) LayoutInflater.from(ctx).inflate(R.layout.page_recommend, container, false);
		niv.setDefaultImageResId(R.drawable.img_horizontal_default);
		niv.setErrorImageResId(R.drawable.img_horizontal_default);
		niv.setImageUrl(mi.greatImage, MyVolley.getImageLoader());
		// The tag lets the Activity's onClick find out which item was tapped.
		niv.setTag(mi);
		container.addView(niv);
		return niv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view, so it can be removed directly.
		container.removeView((View) object);
	}

	/**
	 * 数据更新后重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
