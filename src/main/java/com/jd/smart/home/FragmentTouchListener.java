/*
 * Leaves edit mode on a touch-down while the fragment is in edit mode. Because onTouch returns
 * false, it never consumes the event, so the touched view still handles the touch itself.
 */
package com.jd.smart.home;

import android.view.MotionEvent;
import android.view.View;

class FragmentTouchListener implements View.OnTouchListener {
    final CardHomeView fragment;

    FragmentTouchListener(CardHomeView fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && fragment.isEditMode()) {
            fragment.exitEditMode();
        }

        return false;
    }
}
