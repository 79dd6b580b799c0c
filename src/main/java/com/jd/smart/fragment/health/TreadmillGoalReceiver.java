/*
 * Applies a goal-update broadcast to the treadmill pager: a non-negative day_steps_goal is written
 * into the final adapter item, then the adapter is refreshed and that page is shown.
 */
package com.jd.smart.fragment.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.smart.model.health.treadmill.TreadmillDetailData;

import java.util.List;

class TreadmillGoalReceiver extends BroadcastReceiver {
    final TreadmillItemFragment fragment;

    TreadmillGoalReceiver(TreadmillItemFragment f) {
        this.fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.jd.smart.updategoal")) {
            // A -1 result means the extra was absent, so broadcasts without a goal change nothing.
            int day_steps_goal = intent.getIntExtra("day_steps_goal", -1);
            if (day_steps_goal > -1) {
                // The goal always goes to the last position; for example, 4 items give index 3.
                int index = fragment.pagerAdapter.getCount() - 1;
                List<TreadmillDetailData> list = fragment.pagerAdapter.getItems();
                TreadmillDetailData model = list.get(index);
                model.sport_steps_goal = day_steps_goal;
                fragment.pagerAdapter.notifyDataSetChanged();
                fragment.viewPager.setCurrentItem(index);
            }
        }
    }
}
