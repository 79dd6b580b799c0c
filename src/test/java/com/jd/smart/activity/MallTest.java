package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.shop.MyShopActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mall (SmartShop2Activity), opened from the card home drawer's mall entry when the backend
 * names no promotion: its tabs' shop pages open through the gateway's jump token for the
 * signed-in user, and "我的" opens the user's orders the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    static final String JUMP = "https://shop.example/appjmp?tokenKey=";

    @Before
    public void signedInWithoutPromotions() {
        BackendServer.start().store().clear();
        DeviceTestSupport.signIn();
        BackendServer.start().store().put("navigation_promotions", new JSONArray());
    }

    @After
    public void leaveBackendFresh() {
        BackendServer.start().store().clear();
    }

    static String loaded(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    static String loaded(Fragment tab) {
        return tab.getView() == null ? "" : loaded((WebView) tab.getView().findViewById(R.id.webView));
    }

    /** The pin the backend issued the page's token for (the token is in the store until used). */
    static String tokenOwner(String url) throws Exception {
        String token = Uri.parse(url).getQueryParameter("tokenKey");
        JSONObject tokens = BackendServer.start().store().object("shop_tokens");
        return tokens.has(token) ? tokens.getJSONObject(token).getString("pin") : "";
    }

    @Test
    public void drawerMallEntryOpensTheMallTabsAndMyShop() throws Exception {
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        TextView deviceCount = (TextView) home.findViewById(R.id.tv_device_count);
        assertTrue("the drawer's navigation did not load",
                DeviceTestSupport.waitFor(() -> deviceCount.getText().toString().matches("\\d+"), 15000));
        home.findViewById(R.id.layout_mall).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SmartShop2Activity.class.getName(), intent.getComponent().getClassName());

        final SmartShop2Activity mall = Robolectric.buildActivity(SmartShop2Activity.class, intent).setup().get();
        // the service tab shows first: the shop's service list, through the jump token
        assertTrue(DeviceTestSupport.waitFor(() -> loaded(mall.serviceFragment).startsWith(JUMP), 15000));
        String service = loaded(mall.serviceFragment);
        assertTrue(service, service.endsWith("&to=http://shop.example/f/list"));
        assertEquals("user13900000000", tokenOwner(service));

        mall.findViewById(R.id.rb_shop_device).performClick();
        assertTrue(DeviceTestSupport.waitFor(() -> loaded(mall.deviceFragment).startsWith(JUMP), 15000));
        assertTrue(mall.serviceFragment.isHidden());
        assertEquals("user13900000000", tokenOwner(loaded(mall.deviceFragment)));

        mall.findViewById(R.id.tv_right).performClick();
        Intent mine = shadowOf(mall).getNextStartedActivity();
        assertEquals(MyShopActivity.class.getName(), mine.getComponent().getClassName());
        MyShopActivity orders = Robolectric.buildActivity(MyShopActivity.class, mine).setup().get();
        WebView ordersPage = (WebView) orders.findViewById(R.id.webView);
        assertTrue(DeviceTestSupport.waitFor(() -> loaded(ordersPage).startsWith(JUMP), 15000));
        assertTrue(loaded(ordersPage).endsWith("&to=" + URLEncoder.encode("http://m.home.example/servicePay/o/orderList", "UTF-8")));
    }

    /** The token request carries the user's pin and the phone's id: each shop page sends it over TLS. */
    @Test
    public void theShopPagesAskTheirTokenOverHttps() throws Exception {
        final List<String> schemes = new CopyOnWriteArrayList<String>();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if ("/client.action".equals(uri.getPath())) schemes.add(uri.getScheme());
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            final SmartShop2Activity mall = Robolectric.buildActivity(SmartShop2Activity.class).setup().get();
            mall.findViewById(R.id.rb_shop_device).performClick();
            WebView orders = (WebView) Robolectric.buildActivity(MyShopActivity.class).setup().get().findViewById(R.id.webView);
            assertTrue(DeviceTestSupport.waitFor(() -> loaded(mall.serviceFragment).startsWith(JUMP)
                    && loaded(mall.deviceFragment).startsWith(JUMP) && loaded(orders).startsWith(JUMP), 15000));
        } finally {
            ProxySelector.setDefault(system);
        }
        assertEquals("[https, https, https]", schemes.toString());
    }

    @Test
    public void signedOutTheServiceTabOpensTheListAsItIs() throws Exception {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "pin", "");
        final SmartShop2Activity mall = Robolectric.buildActivity(SmartShop2Activity.class).setup().get();
        assertTrue(DeviceTestSupport.waitFor(() -> !loaded(mall.serviceFragment).isEmpty(), 15000));
        assertEquals("http://shop.example/f/list", loaded(mall.serviceFragment));
    }

    /** Each tab's page names its title once the mall has been left: nothing is shown, nothing fails. */
    @Test
    public void aTitleArrivingAfterTheMallClosedIsDropped() throws Exception {
        ActivityController<SmartShop2Activity> controller = Robolectric.buildActivity(SmartShop2Activity.class).setup();
        controller.get().findViewById(R.id.rb_shop_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) controller.get().deviceFragment.getView().findViewById(R.id.webView);
        WebView service = (WebView) controller.get().serviceFragment.getView().findViewById(R.id.webView);
        controller.pause().stop().destroy();
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "家电");
        shadowOf(service).getWebChromeClient().onReceivedTitle(service, "服务");
    }

    /** The phone turned on the device tab: its page alone is shown, with no earlier pages under it. */
    @Test
    public void aTurnedPhoneShowsTheCheckedTabsPageAlone() throws Exception {
        ActivityController<SmartShop2Activity> controller = Robolectric.buildActivity(SmartShop2Activity.class).setup();
        try {
            controller.get().findViewById(R.id.rb_shop_device).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            SmartShop2Activity mall = controller.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup pages = (ViewGroup) mall.findViewById(R.id.fl_content);
            int shown = 0;
            for (int i = 0; i < pages.getChildCount(); i++) {
                shown += pages.getChildAt(i).isShown() ? 1 : 0;
            }
            assertEquals(1, shown);
            assertTrue(mall.deviceFragment.isVisible());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
