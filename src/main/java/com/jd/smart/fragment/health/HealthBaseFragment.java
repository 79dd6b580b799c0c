/*
 * Gives health fragments a way to swap a ViewPager's private scroller, via reflection, for a
 * FixedSpeedScroller so page switches take a set duration. It also holds an action string set by
 * callers and an empty reloadNewest hook that subclasses override.
 */
package com.jd.smart.fragment.health;

import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jd.smart.JDBaseFragment;

import java.lang.reflect.Field;

/**
 * Base fragment for the health pages.
 */
public abstract class HealthBaseFragment extends JDBaseFragment {
    FixedSpeedScroller scroller = null;
    public String action;

    // replaces the pager's private scroller so page switches run at a fixed speed
    public void setScrollerSpeed(ViewPager view) {
        try {
            // The field is private, so reflection is needed; any failure is caught and the pager
            // keeps its default scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            
            ViewPager vp = view;
            scroller = new FixedSpeedScroller(
                    vp.getContext(),
                    new AccelerateDecelerateInterpolator());
            scroller.setDuration(350);
            field.set(vp, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void reloadNewest() {
        
    }
    
    public void setAction(String action) {
        this.action = action;
    }
    
    public boolean isUploading() {
        // The literal is the receiver, so a null action gives false.
        return "com.example.bluetooth.le.ACTION_INFO_UPLOAEDING".equals(this.action);
    }
}
