/*
 * Shows a paged health timeline in a pinned-header list with a load-more footer. onCreate asks for
 * a first page of 20 entries ending now. Later pages are requested when the list is scrolled to
 * its last row or when the load-more view is tapped, each ending one second before the oldest
 * loaded entry. Every request goes through loadTimeline and is answered by
 * TimelineResponseHandler. The loading flag stops a second page request while it is set, and
 * pull-to-refresh goes to TimelineRefreshListener.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.TimelineAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.TimelineModel;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.ShareUrlBuilder;
import com.jd.smart.utils.bitmap.ShareDialog;
import com.jd.smart.view.PinnedHeaderListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthTimelineActivity extends JDBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private ImageView leftButton, rightButton;
    private TextView titleView;
    private LayoutInflater inflater;
    PinnedHeaderListView listView;
    TimelineAdapter adapter;
    View footerView;
    TextView loadMoreText;
    ProgressBar progressBar;
    /**
     * While this is null or empty, neither scrolling nor a tap sends a page request.
     */
    List<TimelineModel> timelines = null;
    SimpleDateFormat dateFormat;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set when a page request is sent. While it is true, neither onScroll nor the load-more tap
     * sends another one.
     */
    boolean loading = false;
    private LinearLayout mainLayout;
    private boolean userScrolled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_timeline);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setColorScheme(R.color.blood, R.color.sleep, R.color.sport,
                R.color.bloodpressure);

        initTitleBar();
        listView = (PinnedHeaderListView) findViewById(R.id.lv_timeline);
        adapter = new TimelineAdapter(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.list_addmore_footer, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progress);
        loadMoreText.setPadding(0, 20, 0, 20);
        // The footer is a list row, so it counts toward totalItemCount in onScroll.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Same pattern used to parse entry timestamps. Z writes the device's zone offset, for
        // example +0800.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        refreshLayout.setOnRefreshListener(new TimelineRefreshListener(this));
        loadTimeline(dateFormat.format(new Date(System.currentTimeMillis())), "20");
    }

    /**
     * endDate is a formatted timestamp, and count is sent as a string.
     */
    private void loadTimeline(final String endDate, String count) {
        Map<String, String> map = new HashMap<>();
        map.put("end_date", endDate);
        map.put("count", count);
        HttpUtils.post(ApiUrls.healthInfoUrl, HttpUtils.buildParams(map), new TimelineResponseHandler(this));


    }

    private void initTitleBar() {
        leftButton = (ImageView) findViewById(R.id.timeline_left);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.timeline_title);
        titleView.setText("健康历程");
        rightButton = (ImageView) findViewById(R.id.timeline_right);

        rightButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeline_left:
                finish();
                break;
            case R.id.timeline_right:

                ShareDialog shareDialog = new ShareDialog(this, 10);
                shareDialog.setAnchorView(mainLayout);
                shareDialog.setTrackingParam(ShareUrlBuilder.build(mainLayout));
                shareDialog.show();
                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|32");

                break;
            case R.id.load_more:
                if (!loading) {
                    loading = true;
                    // Asks for the next page only when the last loaded group has entries. The
                    // cursor is the timestamp of that group's last entry.
                    if (timelines != null && !timelines.isEmpty() && !timelines.get(timelines.size() - 1).getTimeline().isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadMoreText.setText("加载中..");
                        Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timelines.get(timelines.size() - 1).getTimeline().get(timelines.get(timelines.size() - 1).getTimeline().size() - 1).getTimstamp());
                        // One second is taken off the oldest timestamp. If it is 12:00:00, the
                        // next end_date is 11:59:59, so the next page ends before that entry.
                        loadTimeline(dateFormat.format(new Date(date.getTime() - 1000)), "20");
                        Log.v("time", dateFormat.format(new Date(date.getTime() - 1000)));

                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        userScrolled = true;
        // True when the last row, the footer, is on screen. For example, with firstVisibleItem 5,
        // visibleItemCount 10 and totalItemCount 15, 5 + 10 = 15 and a page is requested.
        if ((visibleItemCount + firstVisibleItem == totalItemCount) && loading == false) {
            if (timelines != null && !timelines.isEmpty() && !timelines.get(timelines.size() - 1).getTimeline().isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                loadMoreText.setText("加载中..");
                Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timelines.get(timelines.size() - 1).getTimeline().get(timelines.get(timelines.size() - 1).getTimeline().size() - 1).getTimstamp());

                loadTimeline(dateFormat.format(new Date(date.getTime() - 1000)), "20");
                Log.v("time", dateFormat.format(new Date(date.getTime() - 1000)));

                // Blocks further requests from later onScroll calls, which arrive on every scroll
                // step.
                loading = true;

            }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once scrolling stops, every visible row is redrawn.
        if (scrollState == SCROLL_STATE_IDLE) {
            view.invalidateViews();
        }
    }
}
