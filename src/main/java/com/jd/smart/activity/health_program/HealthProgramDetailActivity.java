/*
 * Shows one health article. onCreate builds the views and configures the WebView. If the intent
 * has extras, it shows the "title" extra in the toolbar and requests the article named by the
 * "data" extra. ProgramDetailResponseHandler fills the title, time, source and content views from
 * the reply, and DetailWebViewClient turns network images back on once the page has loaded.
 * onDestroy passes the WebView to WebViewConfigurer.clearWebView.
 */
package com.jd.smart.activity.health_program;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.WebViewConfigurer;

import java.util.HashMap;
import java.util.Map;

public class HealthProgramDetailActivity extends JDBaseActivity implements View.OnClickListener {
    /**
     * These views are package-private so ProgramDetailResponseHandler and DetailWebViewClient can
     * write to them directly.
     */
    TextView titleView;
    TextView timeView;
    TextView sourceView;
    WebView contentView;
    private String articleId;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView toolbarTitle;
    private String title;
    private LinearLayout mainLayout;

    /**
     * Sends the article id as the "id" parameter. The reply goes to ProgramDetailResponseHandler,
     * which shows and hides the loading indicator around the request.
     */
    private void loadArticle(String articleId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", articleId);
        HttpUtils.post("https://gateway.example/h/service/getArticleById", HttpUtils.buildParams(map), new ProgramDetailResponseHandler(this));
    }

    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        leftButton = (ImageView) findViewById(R.id.detail_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.detail_right);
        rightButton.setOnClickListener(this);
        // The right button gets a click listener and padding but starts hidden, and onClick
        // handles only the left button.
        rightButton.setPadding(16, 5, 10, 5);
        rightButton.setVisibility(View.GONE);
        toolbarTitle = (TextView) findViewById(R.id.tv_title);
        titleView = (TextView) findViewById(R.id.detail_title);
        timeView = (TextView) findViewById(R.id.detail_time);
        sourceView = (TextView) findViewById(R.id.detail_come);
        contentView = (WebView) findViewById(R.id.detail_content);
        WebViewConfigurer.configure(contentView);
        // The WebView is configured and given its client here, before onCreate starts the request
        // whose reply writes into contentView.
        contentView.setWebViewClient(new DetailWebViewClient(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_program_detail);
        initViews();
        // With no extras, no request is sent, and the toolbar and detail views keep their layout
        // defaults.
        if (getIntent().getExtras() != null) {
            articleId = getIntent().getExtras().getString("data");
            title = getIntent().getExtras().getString("title");
            toolbarTitle.setText(title);
            loadArticle(articleId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and releases the WebView set up in initViews.
        WebViewConfigurer.clearWebView(contentView);
    }
}
