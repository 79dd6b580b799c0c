package com.jd.smart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.ShopHomeRoutes;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.stub.Store;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.DriveScreens;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The main screen's mall tab ("car"): on opening it loads the mall home from the backend and shows
 * its banners, menu entries and recommended products; a tap on one opens its page in the shop (signed
 * in, through the sign-in service's jump page), and "查看全部" the shop's home.
 */
@RunWith(RobolectricTestRunner.class)
public class TabHomeFragmentTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        boolean shown = done.call();
        for (int i = 0; i < 100 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shown = done.call();
        }
        assertTrue("not shown within 10 s", shown);
    }

    /** The main screen with its mall tab opened by a tap on the bottom bar. */
    static MainFragmentActivity openMallTab() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (main.getString(R.string.main_tab_car).equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        return main;
    }

    static ViewGroup products(TabHomeFragment tab) {
        return (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
    }

    static String productName(ViewGroup products, int i) {
        return ((TextView) products.getChildAt(i).findViewById(R.id.id_index_gallery_item_text)).getText().toString();
    }

    @Test
    public void mallTabShowsTheHomeDataAndOpensAProduct() throws Exception {
        SignInRoutes.current.addAccount("mallbuyer", "13911113333", "secret12", DeviceUtils.getUuid());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13911113333");
        ((EditText) login.findViewById(R.id.password)).setText("secret12");
        login.findViewById(R.id.button_login).performClick();
        await(() -> JDApplication.getInstance().hasLoginInfo(login));
        shadowOf(login).clearNextStartedActivities();
        final MainFragmentActivity main = openMallTab();
        shadowOf(Looper.getMainLooper()).idle();
        final TabHomeFragment tab = (TabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("car");
        final ViewGroup products = products(tab);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return products.getChildCount() == 5;
            }
        });
        assertEquals(3, tab.topPager.getAdapter().getCount());
        assertEquals(2, tab.bottomPager.getAdapter().getCount());
        assertEquals("智能家电", ((TextView) tab.getView().findViewById(R.id.tv_menu1)).getText().toString());
        assertEquals("智能手环", productName(products, 1));

        products.getChildAt(1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartShopActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://mall.vendor.example/item/1002.html", opened.getStringExtra("buy_url"));
        // the product's page opens through the sign-in service's jump page, which uses up its key
        WebView page = (WebView) Robolectric.buildActivity(SmartShopActivity.class, opened).setup().get().findViewById(R.id.webView);
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("https://passport.example/jump?wjmpkey="));
        URL jump = new URL(shadowOf(page).getLastLoadedUrl());
        assertTrue(new Scanner(jump.openStream(), "UTF-8").useDelimiter("\\A").next().contains("url=https://mall.vendor.example/item/1002.html'"));
        assertEquals(403, ((HttpURLConnection) jump.openConnection()).getResponseCode());

        tab.getView().findViewById(R.id.img_big).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals("https://mall.vendor.example/act/flash.html", opened.getStringExtra("buy_url"));

        // "查看全部" asks the backend for the shop's address and opens it
        tab.getView().findViewById(R.id.tv_scan_all).performClick();
        final Intent[] shop = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                shop[0] = shadowOf(main).getNextStartedActivity();
                return shop[0] != null;
            }
        });
        assertEquals("https://mall.vendor.example/smart", shop[0].getStringExtra("buy_url"));
    }

    /** The home data kept from the last answer shows at once, before the backend's new answer. */
    @Test
    public void lastHomeDataShowsUntilTheNewOneArrives() throws Exception {
        JSONObject last = new JSONObject();
        ShopHomeRoutes.seed(last);
        last.put("recomm", new JSONArray().put(ShopHomeRoutes.entry("上次的推荐", "p1001", "/item/9.html")));
        JSONObject cached = new JSONObject().put("status", "0").put("result", last);
        PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), "home_data", "home_data_key", cached.toString());
        MainFragmentActivity main = openMallTab();
        // the page is made, but not yet laid out, so its first load has not started
        main.getSupportFragmentManager().executePendingTransactions();
        TabHomeFragment tab = (TabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("car");
        final ViewGroup products = products(tab);
        assertEquals(1, products.getChildCount());
        assertEquals("上次的推荐", productName(products, 0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return products.getChildCount() == 5;
            }
        });
        assertEquals("智能空气净化器", productName(products, 0));
    }

    /** A mall home without lower banners still shows its menu entries and recommended products. */
    @Test
    public void aHomeWithoutLowerBannersShowsItsMenuAndProducts() throws Exception {
        PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), "home_data", "home_data_key", "");
        Store store = BackendServer.start().store();
        JSONObject links = new JSONObject();
        ShopHomeRoutes.seed(links);
        store.put("home_links", links.put("mid_carousel", new JSONArray()));
        try {
            MainFragmentActivity main = openMallTab();
            shadowOf(Looper.getMainLooper()).idle();
            final TabHomeFragment tab = (TabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("car");
            final ViewGroup products = products(tab);
            await(() -> products.getChildCount() == 5);
            assertEquals("智能家电", ((TextView) tab.getView().findViewById(R.id.tv_menu1)).getText().toString());
        } finally {
            store.put("home_links", new JSONObject());
        }
    }

    /** A tab left before the backend's answer came shows that answer when opened again. */
    @Test
    public void theAnswerThatCameWhileAnotherTabWasShownIsShownOnReturn() throws Exception {
        PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), "home_data", "home_data_key", "");
        MainFragmentActivity main = DriveScreens.startMain().get();
        Store store = BackendServer.start().store();
        final TabHomeFragment tab;
        // the backend answers the mall home only once the user has gone on to the me tab
        synchronized (store) {
            DriveScreens.showTab(main, R.string.main_tab_car);
            tab = (TabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("car");
            assertTrue(tab.refreshScrollView.isRefreshing());
            DriveScreens.showTab(main, R.string.main_tab_me);
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !tab.refreshScrollView.isRefreshing();
            }
        });
        DriveScreens.showTab(main, R.string.main_tab_car);
        final ViewGroup products = products(tab);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return products.getChildCount() == 5;
            }
        });
        assertEquals("智能手环", productName(products, 1));
    }

    /** A pull to refresh while the second top banner shows leaves the dot on that banner. */
    @Test
    public void pullToRefreshKeepsTheDotOnTheBannerShown() throws Exception {
        final MainFragmentActivity main = openMallTab();
        shadowOf(Looper.getMainLooper()).idle();
        final TabHomeFragment tab = (TabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("car");
        await(() -> tab.topPager.getAdapter().getCount() == 3 && !tab.refreshScrollView.isRefreshing());
        tab.topPager.setCurrentItem(1, false);
        tab.refreshScrollView.setRefreshing();
        await(() -> !tab.refreshScrollView.isRefreshing());
        assertEquals(1, tab.topPager.getCurrentItem());
        assertTrue(((RadioButton) tab.topPageIndicator.getChildAt(1)).isChecked());
    }

    /** A banner swiped sideways, the finger drifting down a little, turns its page and reloads nothing. */
    @Test
    public void aBannerSwipedSidewaysRefreshesNothing() throws Exception {
        final MainFragmentActivity main = openMallTab();
        shadowOf(Looper.getMainLooper()).idle();
        final TabHomeFragment tab = (TabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("car");
        await(() -> tab.topPager.getAdapter().getCount() == 3 && !tab.refreshScrollView.isRefreshing());
        int[] at = new int[2];
        tab.topPager.getLocationInWindow(at);
        float y = at[1] + tab.topPager.getHeight() / 2f, right = at[0] + tab.topPager.getWidth() - 20;
        View window = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, right - 25 * i, y + 2 * i, 0));
        }
        assertFalse(tab.refreshScrollView.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tab.topPager.getCurrentItem());
    }
}
