/*
 * Shows timer task execution logs as one flat list that mixes group header entries (type 1) with
 * log entries (type 0), each type using its own layout. getItemViewType reads each entry's type
 * field, so the list view recycles only rows of the same type, and getView fills only the holder
 * fields of that row's layout. For log entries, the icon is chosen from the types of the
 * neighbouring entries, so the first, middle, last and only entry under a header get different
 * drawables.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.TimerTaskLog;
import com.jd.smart.view.PinnedSectionListView;

import java.util.ArrayList;

/**
 * 计划执行情况
 */
public class TaskLogAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionAdapter {
    private ArrayList<TimerTaskLog> logs;
    private LayoutInflater inflater;
    private Context context;

    public TaskLogAdapter(Context context, ArrayList<TimerTaskLog> logs) {
        this.context = context;
        this.logs = logs;
        this.inflater = LayoutInflater.from(context);
    }

    public TimerTaskLog getLog(int position) {
        return logs.get(position);
    }

    @Override
    public boolean isSectionItem(int position) {
        return position == 1;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return getLog(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Entry types must be 0 or 1 to stay within the two view types declared below.
        return getLog(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskLogViewHolder holder;
        if (convertView == null) {
            holder = new TaskLogViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.task_log_item, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder.firstText = (TextView) convertView.findViewById(R.id.tv_txt1);
                    holder.secondText = (TextView) convertView.findViewById(R.id.tv_txt2);
                    holder.lineView = convertView.findViewById(R.id.item_line);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.task_log_section, null);
                    holder.sectionView = convertView.findViewById(R.id.sectionView);
                    holder.sectionTitle = (TextView) convertView.findViewById(R.id.tv_section);
                    break;
            }
            convertView.setTag(holder);
        }
        // Read back from the tag in both cases, so new and recycled rows are bound by the same
        // code.
        holder = (TaskLogViewHolder) convertView.getTag();
        TimerTaskLog entity = getLog(position);
        switch (entity.type) {
            case 0:
                // An entry right after a header gets line1 if another entry follows and line4 if
                // it is alone in its group. With types [1,0,0,0,1,0], position 1 gets line1 and
                // position 5 gets line4.
                if (position != 0 && getItemViewType(position - 1) == 1) {
                    if ((position + 1 <= getCount() - 1 && getItemViewType(position + 1) == 0)) {
                        holder.icon.setImageResource(R.drawable.line1);
                    } else {
                        holder.icon.setImageResource(R.drawable.line4);
                    }
                } else if (position == getCount() - 1 || getItemViewType(position + 1) == 1) {
                    holder.icon.setImageResource(R.drawable.line3);
                } else {
                    holder.icon.setImageResource(R.drawable.line2);
                }
                // Time, action and repeat are joined with commas on the first line; the result
                // goes on the second.
                holder.firstText.setText(entity.execTime + "," + entity.execAction + "," + entity.execRepeat);
                holder.secondText.setText(entity.execResults);
                holder.lineView.setVisibility(entity.isShowItemLine ? View.VISIBLE : View.GONE);
                break;
            case 1:
                // Group time and day are joined with no separator.
                holder.sectionTitle.setText(entity.groupTime + "" + entity.groupDay);
                break;
        }
        return convertView;
    }

    private static class TaskLogViewHolder {
        public ImageView icon;
        public TextView firstText;
        public TextView secondText;
        public View lineView;
        public View sectionView;
        public TextView sectionTitle;
    }


}
