/*
 * Shows a paged list of health articles for one category code, taken from the intent's "data"
 * extra. onCreate reads the code, builds the list with a header, sets the title and header picture
 * from the code, and requests the first page. ProgramListResponseHandler appends each page,
 * advances page and refreshes the adapter. ListLoadMoreListener asks for more only while loading
 * is true, and the handler's onFinish sets it back to true. Tapping a row opens
 * HealthProgramDetailActivity with the article id and the category title.
 */
package com.jd.smart.activity.health_program;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.HealthDetailAdapter;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health_program.ProgramModel;
import com.jd.smart.view.LoadMoreListView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthProgramActivity extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LoadMoreListView listView;
    HealthDetailAdapter adapter;
    String type;
    List<ProgramModel> programs;
    /**
     * The 1-based page to request next. It is incremented only after a reply is parsed, so a
     * request that fails asks for the same page again.
     */
    int page = 1;
    /**
     * Sent as page_size with every request.
     */
    private int pageSize = 20;
    /**
     * Gates load-more. ListLoadMoreListener sets it false before it requests a page, and the list
     * handler's onFinish sets it true again. The first request from onCreate leaves it unchanged.
     */
    boolean loading = true;
    private TypedValue typedValue = new TypedValue();
    private View headerView;
    private ImageView headerImage;
    private TextView subPromptView;
    private TextView titleView;

    /**
     * Maps a category code to a title string. Codes 00 to 04 each have their own string, and 051
     * through 057 all share R.string.bodyfat_more. Null, empty or any other code returns "", so
     * "052" gives the bodyfat_more text and "06" gives "".
     */
    public static String getTypeTitle(Context context, String type) {
        String title = "";
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("00")) {
                title = context.getString(R.string.health_sport);
            } else if (type.equals("01")) {
                title = context.getString(R.string.health_food);
            } else if (type.equals("02")) {
                title = context.getString(R.string.health_sleep);
            } else if (type.equals("03")) {
                title = context.getString(R.string.bloodpressure_more);
            } else if (type.equals("04")) {
                title = context.getString(R.string.bloodsugar_more);
            } else if (type.equals("051")) {
                title = context.getString(R.string.bodyfat_more);
            } else if (type.equals("052")) {
                title = context.getString(R.string.bodyfat_more);
            } else if (type.equals("053")) {
                title = context.getString(R.string.bodyfat_more);
            } else if (type.equals("054")) {
                title = context.getString(R.string.bodyfat_more);
            } else if (type.equals("055")) {
                title = context.getString(R.string.bodyfat_more);
            } else if (type.equals("056")) {
                title = context.getString(R.string.bodyfat_more);
            } else if (type.equals("057")) {
                title = context.getString(R.string.bodyfat_more);
            }
        }
        return title;
    }


    /**
     * Returns "" for null before delegating. It passes the inherited activity field as the
     * Context.
     */
    private String resolveTitle(String type) {
        if (type == null) {
            return "";
        }
        return getTypeTitle(activity, type);
    }

    /**
     * Posts a request for one page of the category, using the current page and pageSize values. An
     * empty or null type_id sends nothing, so no handler runs and the loading flag is not reset.
     */
    void loadArticles(String type_id) {
        if (!TextUtils.isEmpty(type_id)) {
            Map<String, String> map = new HashMap<>();
            map.put("type_id", type_id);
            map.put("current_page", page + "");
            map.put("page_size", pageSize + "");
            // The handler gets this activity so it can append results, advance page and restore
            // loading.
            HttpUtils.post("https://gateway.example/h/service/getArticleListByType", HttpUtils.buildParams(map), new ProgramListResponseHandler(this));
        }
    }

    /**
     * With no extras, type stays null. The title is then empty, no header image is set and
     * loadArticles sends nothing.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            type = bundle.getString("data");
        }
    }

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (LoadMoreListView) findViewById(R.id.health_detail_listView);
        adapter = new HealthDetailAdapter(this);
        // The header is added before setAdapter. Older Android releases accept ListView header
        // views only before an adapter is set.
        initHeader();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The listener reads type and the loading flag straight from this activity.
        listView.setOnLoadMoreListener(new ListLoadMoreListener(this));
    }

    private void updateTitle() {
        String title = resolveTitle(type);
        titleView.setText(title);
    }

    /**
     * Picks the header drawable for the code, one per code from 00 to 04 and 051 to 057. A null or
     * unknown code leaves the image as inflated, and the method needs initHeader to have run
     * first.
     */
    private void setHeaderImage() {
        if (type != null) {
            if (type.equals("00")) {
                headerImage.setImageResource(R.drawable.health_top_00);
            } else if (type.equals("01")) {
                headerImage.setImageResource(R.drawable.health_top_01);
            } else if (type.equals("02")) {
                headerImage.setImageResource(R.drawable.health_top_02);
            } else if (type.equals("03")) {
                headerImage.setImageResource(R.drawable.health_top_03);
            } else if (type.equals("04")) {
                headerImage.setImageResource(R.drawable.health_top_04);
            } else if (type.equals("051")) {
                headerImage.setImageResource(R.drawable.health_top_051);
            } else if (type.equals("052")) {
                headerImage.setImageResource(R.drawable.health_top_052);
            } else if (type.equals("053")) {
                headerImage.setImageResource(R.drawable.health_top_053);
            } else if (type.equals("054")) {
                headerImage.setImageResource(R.drawable.health_top_054);
            } else if (type.equals("055")) {
                headerImage.setImageResource(R.drawable.health_top_055);
            } else if (type.equals("056")) {
                headerImage.setImageResource(R.drawable.health_top_056);
            } else if (type.equals("057")) {
                headerImage.setImageResource(R.drawable.health_top_057);
            }
        }
    }

    private void initHeader() {
        // Inflated with the list as parent but not attached, so the LayoutParams suit the list.
        // addHeaderView attaches it.
        headerView = getLayoutInflater().inflate(R.layout.view_header_placeholder, listView, false);
        headerImage = ((ImageView) headerView.findViewById(R.id.header_picture));
        subPromptView = (TextView) headerView.findViewById(R.id.program_sub_prompt);
        // The header takes list position 0, so onItemClick skips position 0 and subtracts one to
        // index programs.
        listView.addHeaderView(headerView);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_program);
        // programs must exist before any reply arrives, because the list handler reads its size to
        // choose between replacing and appending.
        programs = new ArrayList<>();
        // type must be read before updateTitle, setHeaderImage and loadArticles, which all use it.
        // initViews must also come before setHeaderImage, which needs the header image view.
        readIntentData();
        initViews();
        updateTitle();
        setHeaderImage();
        loadArticles(type);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Rows start at 1 because of the header, so position 3 maps to programs.get(2).
        if (position != 0) {
            if (type.equals("00")) {
                // Analytics events are sent only for codes 00 and 01, before the network check.
                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|44");
            } else if (type.equals("01")) {
                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|46");
            }
            // With no network, a tap only shows a toast and opens nothing.
            if (!NetUtils.checkNetWork()) {
                showToast(getString(R.string.warn_no_net_work));
                return;
            }
            // Bounds check with the header offset. With 5 programs, positions 1 to 5 pass and any
            // higher position is ignored.
            if (this.programs != null && this.programs.size() > position - 1) {
                String articleId = this.programs.get(position - 1).getId();
                Intent intent = new Intent(this, HealthProgramDetailActivity.class);
                intent.putExtra("data", articleId);
                // The detail screen gets the category title, not the article title, for its
                // toolbar.
                intent.putExtra("title", getTypeTitle(activity, type));
                startPage(intent);
            }
        }
    }
}
