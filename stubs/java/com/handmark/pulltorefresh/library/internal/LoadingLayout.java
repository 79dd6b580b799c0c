/*
 * Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh), which no
 * registry serves: the header shown above the content while pulling and refreshing.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final PullToRefreshBase.Orientation scrollDirection;
    private final LinearLayout innerLayout;
    private final TextView label;

    private CharSequence pullLabel = "下拉刷新";
    private CharSequence refreshingLabel = "正在刷新...";
    private CharSequence releaseLabel = "松开刷新";

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        this.scrollDirection = scrollDirection;
        innerLayout = new LinearLayout(context);
        innerLayout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        innerLayout.setPadding(padding, padding, padding, padding);
        label = new TextView(context);
        label.setText(pullLabel);
        innerLayout.addView(label);
        addView(innerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /** The size of the header's content along the pull direction; 0 until it has been laid out. */
    public final int getContentSize() {
        return scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL
                ? innerLayout.getWidth() : innerLayout.getHeight();
    }

    /** Shows the refreshing label. */
    public final void refreshing() {
        label.setText(refreshingLabel);
    }

    /** Back to the pull label after a refresh. */
    public final void reset() {
        label.setText(pullLabel);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        label.setText(pullLabel);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }
}
