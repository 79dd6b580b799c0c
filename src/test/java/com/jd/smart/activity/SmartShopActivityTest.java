package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.msg_center.PromotMsgListUI;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.MessageRoutes;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * The shop page: a promotion message opens its page in the shop with the sign-in service's jump
 * token, so the page knows the user; signed out, the page opens as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartShopActivityTest {
    static final String ITEM = "https://m.vendor.example/product/1001.html";
    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("not done within 10 s", done.call());
    }

    static String loaded(SmartShopActivity shop) {
        String url = shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    @Test
    public void promotionOpensTheShopWithTheJumpToken() throws Exception {
        SignInRoutes.current.addAccount("shopper", "13911112222", "secret12", DeviceUtils.getUuid());
        Intent signIn = new Intent(JDApplication.getInstance(), LoginActivity.class)
                .putExtra("activity_name", MainFragmentActivity.class.getName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13911112222");
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.button_login).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return JDApplication.getInstance().hasLoginInfo(login);
            }
        });
        synchronized (server.store()) {
            server.store().put("messages", new JSONArray());
            server.store().put("messages_seeded", true);
            MessageRoutes.add(server.store(), "3", "", "微联活动", "新品限时优惠").put("url", ITEM);
        }

        PromotMsgListUI promotions = Robolectric.buildActivity(PromotMsgListUI.class).setup().get();
        final ListView list = ((PullToRefreshListView) promotions.findViewById(R.id.dps_listview)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent intent = shadowOf(promotions).getNextStartedActivity();
        assertEquals(SmartShopActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ITEM, intent.getStringExtra("buy_url"));

        final SmartShopActivity shop = Robolectric.buildActivity(SmartShopActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded(shop).startsWith("https://passport.example/jump?wjmpkey=");
            }
        });
        assertTrue(loaded(shop), loaded(shop).endsWith("&to=" + URLEncoder.encode(ITEM, "UTF-8")));
    }

    @Test
    public void signedOutTheShopPageOpensAsItIs() throws Exception {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "");
        Intent intent = new Intent(JDApplication.getInstance(), SmartShopActivity.class).putExtra("buy_url", ITEM);
        SmartShopActivity shop = Robolectric.buildActivity(SmartShopActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ITEM, loaded(shop));
        // the page's own title keeps to one line clear of the back button
        TextView title = (TextView) shop.findViewById(R.id.tv_title);
        assertTrue(title.getMaxLines() == 1 && ((android.view.ViewGroup.MarginLayoutParams) title.getLayoutParams()).leftMargin >= shop.findViewById(R.id.iv_left).getWidth());
    }

    /**
     * Signed out, a shop page that asks for the sign-in opens the login page; the user leaves it
     * without signing in and is back on the page they were on.
     */
    @Test
    public void aSignInLeftUnsignedKeepsTheShopOnItsPage() throws Exception {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "");
        Intent intent = new Intent(JDApplication.getInstance(), SmartShopActivity.class).putExtra("buy_url", ITEM);
        org.robolectric.android.controller.ActivityController<SmartShopActivity> page =
                Robolectric.buildActivity(SmartShopActivity.class, intent).setup();
        final SmartShopActivity shop = page.get();
        WebView web = (WebView) shop.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.vendor.example/cart");
        String cart = loaded(shop);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.vendor.example/user/login.action?ReturnUrl=cart");
        Intent signIn = shadowOf(shop).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        page.pause().stop();

        // Back on the login page
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        login.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        page.restart().resume();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shop.findViewById(R.id.loadingview).getVisibility() != android.view.View.VISIBLE;
            }
        });
        assertEquals(cart, loaded(shop));
    }

    @Test
    public void aSignInAskedByTheShopPageReloadsItWithTheJumpToken() throws Exception {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "");
        Intent intent = new Intent(JDApplication.getInstance(), SmartShopActivity.class).putExtra("buy_url", ITEM);
        org.robolectric.android.controller.ActivityController<SmartShopActivity> page =
                Robolectric.buildActivity(SmartShopActivity.class, intent).setup();
        final SmartShopActivity shop = page.get();
        WebView web = (WebView) shop.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.vendor.example/user/login.action?ReturnUrl=cart");
        Intent signIn = shadowOf(shop).getNextStartedActivity();
        page.pause().stop();
        String phone = LoginTest.newAccount("secret12");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        LoginTest.type(login, phone, "secret12");
        login.findViewById(R.id.button_login).performClick();
        await(() -> login.isFinishing());
        page.restart().resume();
        await(() -> loaded(shop).startsWith("https://passport.example/jump?wjmpkey="));
    }

    @Test
    public void aDownloadInTheShopPageIsHandedToTheBrowser() {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "");
        Intent intent = new Intent(JDApplication.getInstance(), SmartShopActivity.class).putExtra("buy_url", ITEM);
        SmartShopActivity shop = Robolectric.buildActivity(SmartShopActivity.class, intent).setup().get();
        shadowOf((WebView) shop.findViewById(R.id.webView)).getDownloadListener()
                .onDownloadStart("https://m.vendor.example/app.apk", "", "", "application/vnd.android.package-archive", 1024);
        Intent view = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://m.vendor.example/app.apk", view.getDataString());
    }

    /**
     * The shop page opened from a notification while the app was closed, left with its close
     * button after a link: the shop opened later from the app goes back where it came from.
     */
    @Test
    public void aShopClosedAfterAPushHandsItsWayToTheCentreToNoLaterOpening() throws Exception {
        com.jd.smart.activity.DeviceTestSupport.signIn();
        Application app = JDApplication.getInstance();
        Bundle extras = new Bundle();
        extras.putString(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, new JSONObject().put("data",
                new JSONObject().put("msg_type", "04").put("msg_id", "8252").put("url", ITEM).toString()).toString());
        for (String action : new String[] {cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED,
                cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED}) {
            app.sendBroadcast(new Intent(action).putExtras(extras).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent pushedIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartShopActivity.class.getName(), pushedIntent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SmartShopActivity> page =
                Robolectric.buildActivity(SmartShopActivity.class, pushedIntent).setup();
        SmartShopActivity pushed = page.get();
        // a link followed in the page, then Back once: the close button shows and closes the page
        WebView web = (WebView) pushed.findViewById(R.id.webView);
        shadowOf(web).pushEntryToHistory(ITEM);
        shadowOf(web).pushEntryToHistory(ITEM + "#more");
        pushed.onBackPressed();
        assertEquals(android.view.View.VISIBLE, pushed.findViewById(R.id.iv_close).getVisibility());
        pushed.findViewById(R.id.iv_close).performClick();
        assertTrue(pushed.isFinishing());
        page.pause().stop().destroy();

        Intent again = new Intent(app, SmartShopActivity.class).putExtra("buy_url", ITEM);
        SmartShopActivity shop = Robolectric.buildActivity(SmartShopActivity.class, again).setup().get();
        shop.findViewById(R.id.iv_left).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(null, shadowOf(shop).getNextStartedActivity());
    }

    /**
     * A mall page followed on the shop page after a page that gave the shop's sid: the app adds
     * its "from" mark and the sid to the link as parameters of one query.
     */
    @Test
    public void aMallLinkFollowedAfterTheSidTakesItIntoItsQuery() throws Exception {
        String configBefore;
        synchronized (server.store()) {
            JSONObject config = server.store().object("config");
            configBefore = config.toString();
            // the backend names the mall's pages among those the shop page may open
            JSONArray legal = config.optJSONArray("legal_url");
            config.put("legal_url", new JSONArray(legal == null ? "[\"m.vendor.example\"]" : legal.toString()).put("z.mall.example"));
        }
        try {
            PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "");
            // the app's start reads them
            Robolectric.buildActivity(LoadingActivity.class).setup();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return com.jd.smart.utils.LegalUrlUtil.isLegalUrl("http://z.mall.example/act/8.html");
                }
            });
            Intent intent = new Intent(JDApplication.getInstance(), SmartShopActivity.class).putExtra("buy_url", ITEM);
            SmartShopActivity shop = Robolectric.buildActivity(SmartShopActivity.class, intent).setup().get();
            WebView web = (WebView) shop.findViewById(R.id.webView);
            // the links the user follows in the page, as the page's view hands them to the app
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.vendor.example/cart?sid=s8252");
            assertEquals("https://m.vendor.example/cart?sid=s8252&v=1", loaded(shop));
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://z.mall.example/act/8.html");
            assertEquals("http://z.mall.example/act/8.html?from=jdsmart&sid=s8252&v=1", loaded(shop));
        } finally {
            server.store().put("config", new JSONObject(configBefore));
            // the app reads the backend's list again, so later scans open the built-in hosts
            com.jd.smart.utils.LegalUrlUtil.refreshLegalUrls();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !com.jd.smart.utils.LegalUrlUtil.isLegalUrl("http://z.mall.example/act/8.html");
                }
            });
        }
    }
}
