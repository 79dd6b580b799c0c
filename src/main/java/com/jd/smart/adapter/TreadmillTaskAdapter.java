package com.jd.smart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.fragment.health.TreadmillTaskFragment;
import com.jd.smart.model.health.treadmill.TreadmillSubTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The steps of one day of the treadmill plan. Tapping a step opens the day's plan page
 * (TreadmillTaskFragment), whose send button pushes the plan to the treadmill over BLE.
 */
public class TreadmillTaskAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private List<TreadmillSubTasks> subTasks = new ArrayList<TreadmillSubTasks>();
    private String action;
    private Calendar date;
    private String taskId;

    public TreadmillTaskAdapter(Context context) {
        this.context = context;
    }

    public void setSubTasks(List<TreadmillSubTasks> subTasks) {
        this.subTasks = subTasks != null ? subTasks : new ArrayList<TreadmillSubTasks>();
        notifyDataSetChanged();
    }

    /** The last BLE state broadcast of the treadmill (connected unless empty or disconnected). */
    public void setAction(String action) {
        this.action = action;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public int getCount() {
        return subTasks.size();
    }

    @Override
    public TreadmillSubTasks getItem(int position) {
        return subTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            for (int i = 0; i < 3; i++) {
                TextView text = new TextView(context);
                text.setTextColor(i == 0 ? 0xff26da83 : (i == 1 ? Color.DKGRAY : Color.GRAY));
                row.addView(text);
            }
        }
        TreadmillSubTasks task = getItem(position);
        String done = "1".equals(task.getComplete()) ? "  已完成" : "";
        ((TextView) row.getChildAt(0)).setText(task.getStartTime() + done);
        ((TextView) row.getChildAt(1)).setText(task.getTaskName());
        ((TextView) row.getChildAt(2)).setText(task.getDesc());
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (context instanceof FragmentActivity && ((FragmentActivity) context).findViewById(R.id.container) != null
                && ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("task_plan") == null) {
            Calendar day = date != null ? date : Calendar.getInstance();
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TreadmillTaskFragment.newInstance(null, action, day), "task_plan")
                    .addToBackStack("task_plan")
                    .commitAllowingStateLoss();
        }
    }
}
