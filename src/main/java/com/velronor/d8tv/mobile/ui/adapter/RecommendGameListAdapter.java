/*
 * Lists RecommendGame entries with an icon, a title and a subtitle per row. A new row is inflated
 * once and gets a ViewHolder tag plus a default icon, which is used both while loading and on
 * failure. Every bind then sets the texts and asks NetImageView to load the entry's image through
 * MyVolley's shared loader. The rows read from the list returned by getData.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.RecommendGame;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendGameListAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater mInflater;
    private List<RecommendGame> data = new ArrayList<RecommendGame>();

    public RecommendGameListAdapter(Context ctx) {
        this.ctx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public List<RecommendGame> getData() {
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
            // Placeholders are set only here, because they stay with the view when it is reused.
            convertView = mInflater.inflate(R.layout.item_list_rmd_game, null);
            ViewHolder vh = new ViewHolder();
            vh.nivGameIcon = (NetImageView) convertView.findViewById(R.id.nivGameIcon);
            vh.tvGameTitle = (TextView) convertView.findViewById(R.id.tvGameTitle);
            vh.tvGameSubTitle = (TextView) convertView.findViewById(R.id.tvGameSubTitle);
            vh.nivGameIcon.setDefaultImageResId(R.drawable.img_icon_default);
            vh.nivGameIcon.setErrorImageResId(R.drawable.img_icon_default);
            convertView.setTag(vh);
        }
        // Position must be below getCount, which reads the same list.
        RecommendGame game = data.get(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.tvGameTitle.setText(game.title);
        vh.tvGameSubTitle.setText(game.subTitle);
        // The image URL is set on every bind, so a reused row switches to the current entry's
        // icon.
        vh.nivGameIcon.setImageUrl(game.tinyImage, MyVolley.getImageLoader());

        return convertView;
    }

    class ViewHolder {
        NetImageView nivGameIcon;
        TextView tvGameTitle;
        TextView tvGameSubTitle;

    }
}
