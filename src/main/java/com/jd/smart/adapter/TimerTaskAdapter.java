package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.timer.TaskListActivity;
import com.jd.smart.model.TimerAO;
import com.jd.smart.model.TimerStreamAO;

import java.util.ArrayList;

/**
 * Rows of a device's timed tasks: time, repeat and action, with a switch; in edit mode each row
 * shows a delete button instead. It also tracks whether its list is scrolling, so the periodic
 * refresh can wait.
 */
public class TimerTaskAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};

    private final Context context;
    private final ArrayList<TimerAO> tasks;
    private final TimerStreamAO streamAO;
    private boolean editMode;
    private boolean scrolling;

    public TimerTaskAdapter(Context context, ArrayList<TimerAO> tasks, TimerStreamAO streamAO) {
        this.context = context;
        this.tasks = tasks;
        this.streamAO = streamAO;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public TimerAO getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * "30_22_*_*_2,3,6_*" gives "22:30"; the repeat is "每天", "只执行一次" or the weekdays.
     */
    static String[] describe(String express) {
        String[] out = {"", ""};
        if (express == null) {
            return out;
        }
        String[] array = express.split("_");
        if (array.length < 6) {
            return out;
        }
        out[0] = String.format("%02d:%02d", Integer.parseInt(array[1]), Integer.parseInt(array[0]));
        if (!"*".equals(array[4])) {
            String[] days = array[4].split(",");
            if (days.length == 7) {
                out[1] = "每天";
            } else {
                StringBuilder sb = new StringBuilder("周");
                for (int i = 0; i < days.length; i++) {
                    sb.append(i == 0 ? "" : ",").append(WEEK[Integer.parseInt(days[i]) - 1]);
                }
                out[1] = sb.toString();
            }
        } else {
            out[1] = "*".equals(array[3]) ? "每天" : "只执行一次";
        }
        return out;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof AbsListView) {
            ((AbsListView) parent).setOnScrollListener(this);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timer_task, parent, false);
        }
        final TimerAO task = getItem(position);
        String[] text = describe(task.getRepeat());
        ((TextView) convertView.findViewById(R.id.tv_task_time)).setText(text[0]);
        ((TextView) convertView.findViewById(R.id.tv_task_repeat)).setText(text[1]);
        String action = streamAO != null ? streamAO.labelOf(task.getAction()) : task.getAction();
        ((TextView) convertView.findViewById(R.id.tv_task_action)).setText(action);
        CheckBox state = (CheckBox) convertView.findViewById(R.id.cb_task_state);
        View delete = convertView.findViewById(R.id.bt_task_delete);
        state.setVisibility(editMode ? View.GONE : View.VISIBLE);
        delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        state.setChecked(!"0".equals(task.getState()));
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box follows the server: it is redrawn from the task once the switch is done.
                ((CheckBox) v).setChecked(!"0".equals(task.getState()));
                String[] e = task.getRepeat() == null ? new String[0] : task.getRepeat().split("_");
                // A single run that is off is switched on again for its next time (today or
                // tomorrow) through the list's modify, which TaskEnableHandler reports as re-enabled.
                if ("0".equals(task.getState()) && e.length >= 6 && "*".equals(e[4]) && !"*".equals(e[3])) {
                    ((TaskListActivity) context).modifyTask(task.getId(), task.getAction(), e[0] + "_" + e[1]);
                } else {
                    ((TaskListActivity) context).controlTask(task, "0".equals(task.getState()) ? "1" : "0");
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TaskListActivity) context).deleteTask(task);
            }
        });
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
