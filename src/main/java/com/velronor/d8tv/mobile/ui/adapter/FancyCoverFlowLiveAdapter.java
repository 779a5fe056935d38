/*
 * Supplies the cover-flow widget with one poster card for each MediaInfo in a shared list. The
 * widget calls getCoverFlowItem for each position. That method inflates a card and its ViewHolder
 * only when no recycled view is passed in, sizes the card from the parent's current dimensions,
 * and then fills in the title, page counter, online count and poster. The list returned by getData
 * is the one the adapter reads, so counts and cards follow whatever that list holds at call time.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;
import com.velronor.d8tv.mobile.bean.MediaInfo;
import com.velronor.d8tv.mobile.comm.MyVolley;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlow;
import com.velronor.d8tv.mobile.ui.widget.FancyCoverFlowAdapter;
import com.velronor.d8tv.mobile.ui.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class FancyCoverFlowLiveAdapter extends FancyCoverFlowAdapter {
    /**
     * Backing list handed out by getData; final so the reference never changes, though its
     * contents can.
     */
    private final List<MediaInfo> data = new ArrayList<MediaInfo>();
    private Context ctx;
    private LayoutInflater mInflater;

    public FancyCoverFlowLiveAdapter(Context ctx) {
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
    public Integer getItem(int i) {
        // Returns the position itself rather than the MediaInfo, so callers look the item up in
        // getData.
        return i;
    }

    @Override public long getItemId(int i) { return i; }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

        if (reuseableView == null) {
            // Inflated without a parent, so layout params from the XML root are not kept; the
            // params set below supply the card size.
            reuseableView = mInflater.inflate(R.layout.item_live, null);
            ViewHolder vh = new ViewHolder();
            vh.tvTitle = (TextView) reuseableView.findViewById(R.id.tvTitle);
            vh.tvPageNumber = (TextView) reuseableView.findViewById(R.id.tvPageNumber);
            vh.tvOnlineCount = (TextView) reuseableView.findViewById(R.id.tvOnlineCount);
            vh.nivPoster = (NetImageView) reuseableView.findViewById(R.id.nivPoster);
            vh.nivPoster.setDefaultImageResId(R.drawable.img_vertical_default);
            vh.nivPoster.setErrorImageResId(R.drawable.img_vertical_default);
            reuseableView.setTag(vh);

        }

        //Calculate Width/Height for default scale
        int w = viewGroup.getWidth();
        int h = viewGroup.getHeight();
        // Recomputed on every call from the parent's size: a 720x1280 parent gives (int)514.28+1 =
        // 515 wide and (int)1066.67+1 = 1067 high.
        reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(w/1.4)+1, (int)(h/1.2)+1));
        ViewHolder vh = (ViewHolder) reuseableView.getTag();
        // With an empty list the card is still returned and sized, but nothing is bound to it.
        if (data.size() > 0) {
            MediaInfo mi = data.get(i);
            vh.tvTitle.setText(mi.title);
            // The counter is 1-based and padded with spaces: position 2 of 5 items reads "  3/5
            // ".
            vh.tvPageNumber.setText("  " + (i + 1) + "/" + getCount() + "  ");
            vh.tvOnlineCount.setText(String.format(ctx.getResources().getString(R.string.labOnlineCount), mi.count));
            vh.nivPoster.setImageUrl(mi.tinyImage, MyVolley.getImageLoader());
        }

        return reuseableView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvPageNumber;
        TextView tvOnlineCount;
        NetImageView nivPoster;
    }
}
