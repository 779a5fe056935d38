/*
 * Lists hot search words, each held as a string map whose "title" entry is shown in a single text
 * view. Rows are inflated once and then reused. No holder is kept, so the text view is looked up
 * again on each bind.
 */
package com.velronor.d8tv.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.d8tv.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotWordAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Each map is expected to carry a "title" key; no other keys are read here.
     */
    private List<Map<String, String>> hotwords = new ArrayList<Map<String, String>>();

    public HotWordAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public List<Map<String, String>> getData() {
        return hotwords;
    }

    @Override
    public int getCount() {
        return hotwords.size();
    }

    @Override
    public Object getItem(int position) {
        return hotwords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hotword, null);
        }
        Map<String, String> map = hotwords.get(position);
        // Looked up on every call, including for recycled rows, because the view is not cached in
        // a tag.
        TextView tvKeyWord = (TextView) convertView.findViewById(R.id.tvKeyWord);
        tvKeyWord.setText(map.get("title"));
        return convertView;
    }
}
