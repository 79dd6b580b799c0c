/*
 * Shows a web page in a WebView for a URL handed over in the launching intent, under a title bar
 * with back, close and more controls. onCreate reads the "feed_id" and "url" extras and binds the
 * views. It then calls loadPage, which turns off the vertical scroll bar and the app cache, starts
 * the load and installs a TitleChromeClient tied to this activity. back and onBackPressed walk the
 * WebView history first and leave the activity only when there is nothing to go back to, while
 * close leaves at once. more builds a refresh popup menu and places it by screen width.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.utils.ListPopupMenu;
import com.jd.smart.utils.ScreenUtils;

public class ModelDetailHtml5Activity extends Activity {


    TextView titleText;
    private ImageView backButton;
    private ImageView moreButton;
    private TextView closeText;
    private String feedId;
    private String url;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_device_html5_detail);
        // The launching intent must carry extras: getExtras() returns null otherwise, and this
        // line then throws.
        feedId = getIntent().getExtras().getString("feed_id");
        url = getIntent().getExtras().getString("url");
        backButton = (ImageView) findViewById(R.id.i_left);
        moreButton = (ImageView) findViewById(R.id.i_more);
        closeText = (TextView) findViewById(R.id.tv_close);
        titleText = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webView);
        Log.e("GAO", "url=" + url);
        loadPage(url);
    }

    private void loadPage(String url) {
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.loadUrl(url);
        webView.setWebChromeClient(new TitleChromeClient(ModelDetailHtml5Activity.this));
    }

    /**
     * Takes a View so it can serve as a click handler; it behaves like onBackPressed below.
     */
    public void back(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void close(View view) {
        finish();
    }

    public void more(View view) {
        String menuItem[] = new String[]{"刷新"};
        int[] menuItemDrawables = new int[]{R.drawable.refresh_gif, R.drawable.report,
                R.drawable.image_127_2x, R.drawable.image_127_2x};
        int menuItemDrawableSizeDip = 130;

        // Converts 130 dip to pixels with the display density, so at density 2.0 the drawables get
        // 260 px; the cast drops any fraction.
        int menuItemDrawableSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, menuItemDrawableSizeDip,
                getResources().getDisplayMetrics());
        ListPopupMenu popupMenu = new ListPopupMenu(ModelDetailHtml5Activity.this, menuItem, menuItemDrawables,
                menuItemDrawableSize, "");
        int xoffInPixels = 0;
        int yoffInPixels = 0;
        // Screens up to 1280 px wide use offsets 10/118; wider ones use 20/250, so a 1080 px
        // screen gets 10/118.
        if (ScreenUtils.getScreenWidth() <= 1280) {
            xoffInPixels = 10;
            yoffInPixels = 118;
        } else if (ScreenUtils.getScreenWidth() > 1280) {
            xoffInPixels = 20;
            yoffInPixels = 250;
        } else {
            xoffInPixels = 0;
            yoffInPixels = 0;
        }


        popupMenu.showAtLocation(moreButton, Gravity.TOP | Gravity.RIGHT, xoffInPixels, yoffInPixels);

        int xoffInPixelsAsDropDown = 0;
        int yoffInPixelsAsDropDown = 10;
        popupMenu.showAsDropDown(moreButton, xoffInPixelsAsDropDown, yoffInPixelsAsDropDown);
        // The listener is attached after the menu is shown and receives the menu it belongs to.
        popupMenu.setOnItemClickListener(new MenuItemClickListener(ModelDetailHtml5Activity.this, popupMenu));
    }

    /**
     * 监听返回按钮
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }
}
