package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library,
 * served by no registry): it hosts the refreshable view, keeps the mode and the listeners and
 * runs a refresh through setRefreshing() / onRefreshComplete() or a pull: a drag down at the
 * content's start or up at its end, as its mode allows. No indicator follows the finger.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content shows its start, where a drag down pulls. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** Whether the content shows its end, where a drag up pulls. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    private float pullFrom, pullFromX;

    /** A drag longer than the touch slop and its sideways move, let go at the start or end, is a pull from there. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullFrom = event.getY();
            pullFromX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float pulled = event.getY() - pullFrom;
            int slop = Math.max(ViewConfiguration.get(getContext()).getScaledTouchSlop(), (int) Math.abs(event.getX() - pullFromX));
            if (pulled > slop && isReadyForPullStart() && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)) {
                refresh(false);
            } else if (-pulled > slop && isReadyForPullEnd() && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)) {
                refresh(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** Children declared inside this view go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView) && child != refreshableView) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private final CharSequence[] labels = new CharSequence[3];

    /** The labels of the pull indicator (kept; the stand-in draws no indicator). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                labels[0] = pullLabel;
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                labels[1] = releaseLabel;
            }
        };
    }

    private LoadingLayout headerLayout;

    /**
     * The header above the content, made on first use. It stays hidden above the top edge (by a
     * negative top padding of its height) except while refreshing.
     */
    public final View getHeaderView() {
        if (headerLayout == null) {
            headerLayout = new LoadingLayout(getContext(), mode, Orientation.VERTICAL, null);
            super.addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The content takes the height left below the header, so that it keeps this view's
            // height while the header is hidden.
            refreshableView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            headerLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bottom - top != oldBottom - oldTop) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                updateHeaderPadding();
                            }
                        });
                    }
                }
            });
        }
        return headerLayout;
    }

    private void updateHeaderPadding() {
        if (headerLayout != null) {
            int top = refreshing ? 0 : -headerLayout.getHeight();
            if (getPaddingTop() != top) {
                setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
            }
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as a pull from the start would, and tells the listener. */
    public final void setRefreshing() {
        if (mode != Mode.DISABLED) {
            refresh(false);
        }
    }

    private void refresh(boolean fromEnd) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (headerLayout != null) {
            headerLayout.refreshing();
            updateHeaderPadding();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null && fromEnd) {
            onRefreshListener2.onPullUpToRefresh(this);
        } else if (onRefreshListener2 != null) {
            onRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /** Ends the running refresh. */
    public final void onRefreshComplete() {
        refreshing = false;
        if (headerLayout != null) {
            headerLayout.reset();
            updateHeaderPadding();
        }
    }

    /** setRefreshing() under the obfuscated name the code calls it by. */
    public final void k() {
        setRefreshing();
    }
}
