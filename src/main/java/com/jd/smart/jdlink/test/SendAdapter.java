/*
 * Shows each SendActivity log string as one row, using the list and context held by
 * ArrayListAdapter.
 */
package com.jd.smart.jdlink.test;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.ArrayListAdapter;

public class SendAdapter extends ArrayListAdapter<String> {

    public SendAdapter(Context context) {
        super(context);
    }

    static class ViewHolder {
        TextView contentText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row keeps its holder in the tag; a new row is inflated only when there is no
        // view or no tag, which avoids repeated findViewById lookups.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.test_item_send, null);
            viewHolder = new ViewHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.contentText.setText(list.get(position));
        return convertView;
    }
}
