/*
 * Forwards every touch on the view it is attached to into ExperienceMainUI's viewPager and returns
 * whether the pager handled it.
 */
package com.jd.smart.activity.experience;

import android.view.MotionEvent;
import android.view.View;

class ExperienceTouchListener implements View.OnTouchListener {
    final ExperienceMainUI mainUi;

    ExperienceTouchListener(ExperienceMainUI mainUi) {
        this.mainUi = mainUi;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mainUi.viewPager.dispatchTouchEvent(event);
    }
}
