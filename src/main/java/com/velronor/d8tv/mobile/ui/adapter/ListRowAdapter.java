/*
 * Lays out MediaInfo items two to a list row. getCount turns the item count into a row count, and
 * getView maps row p to items 2p and 2p+1. Each row has an A slot and a B slot; each slot keeps
 * its ViewHolder in its default tag and its item under tag_category. The adapter is also the click
 * listener for every slot: onClick reads the item from the tapped slot and opens DetailPlayAct
 * with it under "extra_media". The list from getData holds items, not rows.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.DetailPlayAct;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频节目列表适配器
 */
public class ListRowAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "ListRowAdapter";
    private LayoutInflater mInflater;
    private List<MediaInfo> data = new ArrayList<MediaInfo>();
    /**
     * With 2 columns, row 3 reads items 6 and 7.
     */
    private int columnNum = 2; // 需要依据列数修改xml list_item中的view.xml
    private int columnResId = R.layout.item_video;
    private Context ctx;

    public ListRowAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
    }

    public List<MediaInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        // Ceiling division: 5 items leave remainder 1, so 5/2+1 = 3 rows; 4 items give exactly 2
        // rows.
        int a = data.size() % columnNum;
        return a == 0 ? data.size() / columnNum : data.size() / columnNum + 1;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 每行展示A、B两个节目的标题、作者、来源和海报，没有第二个节目时B隐藏
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View viewA = null;
        View viewB = null;
        ViewHolder vhA = null;
        ViewHolder vhB = null;
        // A new row gets a holder and the shared click listener for both slots once; recycled rows
        // take these back from their tags.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_row_2_video, null);
            viewA = convertView.findViewById(R.id.viewA);
            viewB = convertView.findViewById(R.id.viewB);
            vhA = new ViewHolder();
            vhA.nivPoster = (NetImageView) viewA.findViewById(R.id.nivPoster);
            vhA.tvTitle = (TextView) viewA.findViewById(R.id.tvTitle);
            vhA.tvDes = (TextView) viewA.findViewById(R.id.tvDes);
            vhA.tvSubTitle = (TextView) viewA.findViewById(R.id.tvSubTitle);
            vhA.nivPoster.setDefaultImageResId(R.drawable.img_horizontal_default);
            vhA.nivPoster.setErrorImageResId(R.drawable.img_horizontal_default);
            viewA.setTag(vhA);
            viewA.setOnClickListener(this);


            vhB = new ViewHolder();
            vhB.nivPoster = (NetImageView) viewB.findViewById(R.id.nivPoster);
            vhB.tvTitle = (TextView) viewB.findViewById(R.id.tvTitle);
            vhB.tvDes = (TextView) viewB.findViewById(R.id.tvDes);
            vhB.tvSubTitle = (TextView) viewB.findViewById(R.id.tvSubTitle);
            vhB.nivPoster.setDefaultImageResId(R.drawable.img_horizontal_default);
            vhB.nivPoster.setErrorImageResId(R.drawable.img_horizontal_default);
            viewB.setTag(vhB);
            viewB.setOnClickListener(this);
        } else {
            // Recycled row: the slots are found again, and their holders come from the tags set
            // when the row was inflated.
            viewA = convertView.findViewById(R.id.viewA);
            viewB = convertView.findViewById(R.id.viewB);
            vhA = (ViewHolder) viewA.getTag();
            vhB = (ViewHolder) viewB.getTag();
        }
        // Slot A always has an item, because getCount only counts rows that start inside the list.
        MediaInfo cA = data.get(columnNum * position);
        // Stored under tag_category so it does not overwrite the ViewHolder kept in the default
        // tag.
        viewA.setTag(R.id.tag_category, cA);
        vhA.tvTitle.setText(cA.title);
        vhA.tvDes.setText(cA.source);
        vhA.tvSubTitle.setText(cA.author);
        vhA.nivPoster.setImageUrl(cA.tinyImage, MyVolley.getImageLoader());

        // With 5 items, row 2 puts item 4 in slot A; index 5 is not below 5, so slot B is hidden.
        if (columnNum * position + 1 < data.size()) { // 还有第B栏目
            MediaInfo cB = data.get(columnNum * position + 1);
            viewB.setTag(R.id.tag_category, cB);
            vhB.tvTitle.setText(cB.title);
            vhB.tvDes.setText(cB.source);
            vhB.tvSubTitle.setText(cB.author);
            vhB.nivPoster.setImageUrl(cB.tinyImage, MyVolley.getImageLoader());
            viewB.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps slot B's space, so a lone slot A keeps the same width it has in full
            // rows.
            viewB.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the item stored during the slot's most recent bind; the null check skips a slot
        // that never had an item stored.
        MediaInfo c = (MediaInfo) v.getTag(R.id.tag_category);
        if (c != null) {
            Log.d(TAG, "列表item点击：" + c);
            // Opens the detail screen from the Context given at construction, passing the tapped
            // item as an extra.
            Intent it = new Intent(ctx, DetailPlayAct.class);
            it.putExtra("extra_media", c);
            ctx.startActivity(it);
        }
    }

    private class ViewHolder {
        public NetImageView nivPoster;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public TextView tvDes;
    }
}
