/*
 * Binds each MediaInfo to a single video row showing poster, title, author and source. getView
 * inflates a row once and caches its views in a ViewHolder tag, then reuses that holder for
 * recycled rows. The poster is loaded through NetImageView with the shared image loader from
 * MyVolley. Rows are read straight from the list returned by getData.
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
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater mInflater;
    private List<MediaInfo> data = new ArrayList<MediaInfo>();

    public HomeVideoAdapter(Context ctx) {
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
        // Filled by one of the two branches below, so it is never null when binding starts.
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_video, null);
            vh = new ViewHolder();
            vh.nivPoster = (NetImageView) convertView.findViewById(R.id.nivPoster);
            // The same placeholder is shown while the image loads and when loading fails.
            vh.nivPoster.setDefaultImageResId(R.drawable.img_horizontal_default);
            vh.nivPoster.setErrorImageResId(R.drawable.img_horizontal_default);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            vh.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
            vh.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MediaInfo video = data.get(position);
        vh.tvTitle.setText(video.title);
        // The subtitle slot shows the author and the description slot shows the source.
        vh.tvSubTitle.setText(video.author);
        vh.tvDes.setText(video.source);
        // The poster URL is set on every bind, including for recycled rows, so loading follows the
        // item now at this position.
        vh.nivPoster.setImageUrl(video.tinyImage, MyVolley.getImageLoader());

        return convertView;
    }

    private class ViewHolder {
        public NetImageView nivPoster;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public TextView tvDes;
    }
}
