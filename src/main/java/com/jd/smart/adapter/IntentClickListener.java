/*
 * Starts a prepared Intent when a view is clicked. It goes either through
 * MotionPlanAdapter.launchWithOwnerCheck or directly to the adapter's context, depending on the
 * flag given at construction.
 */
package com.jd.smart.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.view.CustomerToast;

class IntentClickListener implements View.OnClickListener {

    final Intent intent;
    final MotionPlanAdapter adapter;
    final boolean staticLaunch;

    IntentClickListener(MotionPlanAdapter adapter, Intent intent, boolean staticLaunch) {
        this.adapter = adapter;
        this.intent = intent;
        this.staticLaunch = staticLaunch;
    }

    @Override
    public void onClick(View v) {
        if (intent != null) {
            if (staticLaunch)
                MotionPlanAdapter.launchWithOwnerCheck(intent, adapter.context);
            else
                adapter.context.startActivity(intent);
        } else {
            // A null intent shows a short toast with an empty message instead of starting
            // anything.
            CustomerToast.makeText(adapter.context, "", Toast.LENGTH_SHORT).show();
        }
    }
}
