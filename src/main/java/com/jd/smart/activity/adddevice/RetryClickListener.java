/*
 * Click handler that only calls stopAllConfig on Step21Activity; it starts nothing new by itself.
 */
package com.jd.smart.activity.adddevice;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final Step21Activity activity;

    RetryClickListener(Step21Activity step21Activity) {
        activity = step21Activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopAllConfig();
    }
}
