/*
 * Feeds a list-style view from a string array, one row per string, each showing its string in the
 * title view of the item_donate_item layout.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmebex.xzdc.R;

public class DonateAdapter extends BaseAdapter {
    String[] donate_item;
    Context context;

    public DonateAdapter(Context context, String[] donate_item) {
        this.context = context;
        this.donate_item = donate_item;
    }

    @Override
    public int getCount() {
        return donate_item.length;
    }

    @Override
    public Object getItem(int position) {
        return donate_item[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view already has the layout, so inflation runs only for new rows; the text is
        // set either way.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_donate_item, null);
        }

        TextView textView = view.findViewById(R.id.donate_item_title);
        textView.setText(donate_item[position]);

        return view;
    }
}
