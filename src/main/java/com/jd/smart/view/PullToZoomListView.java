package com.jd.smart.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 首页设备列表：列表头是一张背景图（天气）和放在其上的内容。下拉时头图放大，拉过一定距离松手即刷新
 * （通知 DPXListViewListener.onPullRefresh），刷新完由 onRefreshComplete / stopRefresh 收起提示。
 * 列表滚动时把头部被卷起的距离交给 onScrolled。
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {

    public interface DPXListViewListener {
        /** 下拉松手，开始刷新 */
        void onPullRefresh();

        /** 头部被卷起的距离（像素） */
        void onScrolled(int distance);
    }

    private final FrameLayout headerLayout;
    private final ImageView headerImage;
    private final FrameLayout headerContainer;
    private final TextView refreshHint;
    private DPXListViewListener listener;
    private int headerHeight;
    private float downY = -1;
    private boolean refreshing;
    private boolean night;
    private final Runnable stopRefreshing = new Runnable() {
        @Override
        public void run() {
            finishRefresh();
        }
    };

    public PullToZoomListView(Context context) {
        this(context, null);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (200 * getResources().getDisplayMetrics().density);
        headerLayout = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerLayout.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerContainer = new FrameLayout(context);
        headerLayout.addView(headerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshHint = new TextView(context);
        refreshHint.setTextColor(Color.WHITE);
        refreshHint.setVisibility(View.GONE);
        headerLayout.addView(refreshHint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        addHeaderView(headerLayout);
        setOnScrollListener(this);
    }

    public void setDPXListViewListener(DPXListViewListener listener) {
        this.listener = listener;
    }

    public ImageView getHeaderView() {
        return headerImage;
    }

    public FrameLayout getHeaderContainer() {
        return headerContainer;
    }

    public void clearHeaderContainer() {
        headerContainer.removeAllViews();
    }

    public void refreshHeaderContainer() {
        headerContainer.requestLayout();
        headerContainer.invalidate();
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        params.height = height;
        headerLayout.setLayoutParams(params);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setNight(boolean night) {
        this.night = night;
        refreshHint.setTextColor(night ? Color.LTGRAY : Color.WHITE);
    }

    /** 开始刷新（下拉松手或代码调用） */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        refreshHint.setText("正在刷新…");
        refreshHint.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPullRefresh();
        }
    }

    /** 刷新结束；elapsed为本次刷新已用的时间，刷新提示至少显示一秒 */
    public void onRefreshComplete(long elapsed) {
        removeCallbacks(stopRefreshing);
        long remain = 1000 - elapsed;
        if (remain > 0) {
            postDelayed(stopRefreshing, remain);
        } else {
            finishRefresh();
        }
    }

    public void stopRefresh(long delay) {
        removeCallbacks(stopRefreshing);
        postDelayed(stopRefreshing, delay);
    }

    private void finishRefresh() {
        refreshing = false;
        refreshHint.setVisibility(View.GONE);
    }

    private void zoomHeader(int pull) {
        ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        params.height = headerHeight + Math.max(0, pull);
        headerLayout.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (downY < 0) {
                downY = ev.getY();
            }
            if (getFirstVisiblePosition() == 0 && ev.getY() > downY) {
                int pull = (int) ((ev.getY() - downY) / 2);
                zoomHeader(pull);
                if (!refreshing) {
                    refreshHint.setVisibility(View.VISIBLE);
                    refreshHint.setText(pull > headerHeight / 4 ? "松开刷新" : "下拉刷新");
                }
            } else if (headerLayout.getLayoutParams().height > headerHeight) {
                zoomHeader(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int pulled = headerLayout.getLayoutParams().height - headerHeight;
            zoomHeader(0);
            downY = -1;
            if (pulled > headerHeight / 4) {
                startRefresh();
            } else if (!refreshing) {
                refreshHint.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener == null) {
            return;
        }
        if (firstVisibleItem == 0 && getChildCount() > 0) {
            listener.onScrolled(-getChildAt(0).getTop());
        } else if (firstVisibleItem > 0) {
            listener.onScrolled(headerHeight);
        }
    }
}
