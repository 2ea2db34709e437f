/*
 * Shows a fixed array of strings as list rows, one row per element, inflating layout_lv_item for
 * each new row and reusing recycled rows through the TextView cached in their tag.
 */
package com.alrinor.matrix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mnsjfzq.jzp.R;

public class TextListAdapter extends BaseAdapter {
    private String[] items;
    private Context context;

    public TextListAdapter(Context context, String[] items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of failing on length.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_lv_item, null);
            tv = convertView.findViewById(R.id.title);
            // Caching the title TextView in the tag lets recycled rows skip findViewById when
            // getView is called for them again.
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }

        tv.setText(items[position]);

        return convertView;
    }
}
