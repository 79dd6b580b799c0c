/*
 * Opens the timer task list screen for the view's timer stream when tapped.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jd.smart.activity.timer.TaskListActivity;

class TimerTaskClickListener implements View.OnClickListener {
        final ViewGroupTimerTask task;

        TimerTaskClickListener(ViewGroupTimerTask timerTask) {
            task = timerTask;
        }

        @Override
        public void onClick(View view) {
            Intent intent =
                    new Intent(task.context,
                            TaskListActivity.class);
            Bundle bundle = new Bundle();
            // The stream travels under the key "steam", so the receiving screen has to read that
            // same key.
            bundle.putSerializable("steam",
                    task.timerStream);
            intent.putExtras(bundle);
            task.context.startActivity(intent);
        }
    }
