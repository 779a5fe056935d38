/*
 * Shows Message entries as rows with a title, an end time and a code, plus a delete button visible
 * only on the row at delBtnPosition. On each bind, the end time and code are formatted into the
 * labEndTime and labGameCode string resources. Taps on the button go to the OnDelClickListener
 * together with the row position. The adapter never changes its list itself; removing the entry is
 * left to the listener.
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
import com.velronor.d8tv.mobile.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater mInflater;
    private List<Message> data = new ArrayList<Message>();
    /**
     * -1 hides the button on every row until a real position is set.
     */
    private int delBtnPosition = -1;
    private OnDelClickListener onDelClickListener = null;

    public MessageListAdapter(Context ctx) {
        this.ctx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public List<Message> getData() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_message, null);
            ViewHolder vh = new ViewHolder();
            vh.tvItemTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
            vh.tvItemEndTime = (TextView) convertView.findViewById(R.id.tvItemEndTime);
            vh.tvItemCode = (TextView) convertView.findViewById(R.id.tvItemCode);
            vh.btnDelItem = (Button) convertView.findViewById(R.id.btnDelItem);

            convertView.setTag(vh);
        }
        Message item = data.get(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.tvItemTitle.setText(item.title);
        // String resources are resolved on each bind through the Context given at construction.
        vh.tvItemEndTime.setText( String.format(ctx.getResources().getString(R.string.labEndTime), item.endTime));
        vh.tvItemCode.setText(String.format(ctx.getResources().getString(R.string.labGameCode), item.code));
        // Set on every bind so a recycled row drops the button it showed for its previous
        // position.
        vh.btnDelItem.setVisibility(position == delBtnPosition ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind to capture this row's position. The field is
        // checked at tap time, so with no listener set a tap does nothing.
        vh.btnDelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDelClickListener != null) {
                    onDelClickListener.onDelClick(v, position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvItemTitle;
        TextView tvItemEndTime;
        TextView tvItemCode;
        Button btnDelItem;
    }

    public int getDelBtnPosition() {
        return delBtnPosition;
    }

    /**
     * Becomes visible only after rows are bound again, such as when the list view is refreshed.
     */
    public void setDelBtnPosition(int delBtnPosition) {
        this.delBtnPosition = delBtnPosition;
    }
    public OnDelClickListener getOnDelClickListener() {
        return onDelClickListener;
    }
    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    /**
     * Receives the tapped button and the position of the row it was bound to.
     */
    public interface OnDelClickListener {
        public void onDelClick(View v, int position);
    }
}
