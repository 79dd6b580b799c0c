/*
 * Applies a goal-update broadcast to the sports pager: a non-negative day_steps_goal is written
 * into the last adapter item, then the adapter is refreshed and the pager is moved to that page.
 */
package com.jd.smart.fragment.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.smart.model.health.SportDetailDataInfo;

import java.util.List;

/**
 * Sports Item Goal Data Receiver
 * For update goal data
 */
class SportsItemGoalReceiver extends BroadcastReceiver {
    final SportsItemFragment sportsFragment;

    SportsItemGoalReceiver(SportsItemFragment f) {
        this.sportsFragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.jd.smart.updategoal")) {
            int day_steps_goal = intent.getIntExtra("day_steps_goal", -1);
            // An absent extra falls back to -1, so only goals of zero or more are applied.
            if (day_steps_goal > -1) {
                // The goal always goes to the final adapter position; for example, with 3 items
                // the index is 2.
                int index = sportsFragment.pagerAdapter.getCount() - 1;
                List<SportDetailDataInfo> list = sportsFragment.pagerAdapter.getItems();
                SportDetailDataInfo model = list.get(index);
                model.sport_steps_goal = day_steps_goal;
                sportsFragment.pagerAdapter.notifyDataSetChanged();
                sportsFragment.viewPager.setCurrentItem(index);
            }
        }
    }
}
