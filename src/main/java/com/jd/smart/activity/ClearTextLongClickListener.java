/*
 * Long-press listener that empties the activity's input field and returns true, consuming the
 * event so no normal click follows.
 */
package com.jd.smart.activity;

import android.view.View;

class ClearTextLongClickListener implements View.OnLongClickListener {
    final VideoPlayerActivity activity;

    ClearTextLongClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View v) {
        this.activity.inputEdit.setText("");
        return true;
    }
}
