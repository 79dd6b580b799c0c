/*
 * Click handler that opens a prepared Intent from a HealthAdapter row. With newTask set it goes
 * through HealthAdapter.launchIfOwnerBound; otherwise it starts the intent directly on the
 * adapter's context. A null intent only shows a toast.
 */
package com.jd.smart.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.view.CustomerToast;

class IntentClickListener2 implements View.OnClickListener {
    final Intent intent;
    final boolean newTask;
    final HealthAdapter adapter;

    IntentClickListener2(HealthAdapter healthAdapter, Intent intent1, boolean flag) {
        adapter = healthAdapter;
        intent = intent1;
        newTask = flag;
    }

    public void onClick(View view) {
        if (intent != null) {
            if (newTask) {
                HealthAdapter.launchIfOwnerBound(intent, adapter.context);
            } else {
                adapter.context.startActivity(intent);
            }
        } else {
            CustomerToast.makeText(adapter.context, "", Toast.LENGTH_SHORT).show();
        }
    }
}
