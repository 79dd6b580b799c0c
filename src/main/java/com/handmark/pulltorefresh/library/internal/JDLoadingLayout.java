/*
 * Loading header for pull-to-refresh that uses R.drawable.refresh_gif as its default image. The
 * animating flag makes the body of b() run only once until d() clears it. That body casts the
 * drawable held by c, calls a() on it and swaps in the default image. a(float) only logs the value
 * it receives, and the remaining overrides are empty.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class JDLoadingLayout extends LoadingLayout {
    private boolean animating;

    public JDLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    protected void a() {

    }

    @Override
    protected void a(float value) {
        Log.e("JDLoadingLayout", "" + value);
    }

    @Override
    protected void b() {
        if(!animating) {
            animating = true;
            // The cast requires c to hold a drawable of exactly this type, or a ClassCastException
            // follows.
            pl.droidsonroids.gif.c gifDrawable = (pl.droidsonroids.gif.c) c.getDrawable();
            gifDrawable.a();
            this.c.setImageResource(getDefaultDrawableResId());
        }
    }

    @Override
    protected void c() {

    }

    @Override
    protected void d() {
        animating = false;
    }

    @Override
    protected void a(Drawable drawable) {
        //do nothing
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.refresh_gif;
    }
}
