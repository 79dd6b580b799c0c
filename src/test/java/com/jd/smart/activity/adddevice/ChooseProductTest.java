package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.msg_center.MessageTest;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zbar.lib.android.ScanFromHome;

import org.junit.Rule;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Choose a product: categories, a category's products, and a product opens its add step; the
 * devices bought and waiting to be added open theirs, and an empty wait list says so. A product
 * list that could not be loaded (the backend down) loads on the next pull; one longer than a page
 * shows each product once when pulled up.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseProductTest {
    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void categoryThenProductOpensItsWifiConfiguration() throws Exception {
        final AppendDeviceActivity append = AddDeviceSupport.openFromHome();
        final MyListView categories = (MyListView) append.findViewById(R.id.lv_device_append);
        AddDeviceSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return append.devices.size() > 0;
            }
        }, 10);
        // the category's icon loads (the image loader keeps what it fetched, in memory or on disk)
        final String icon = "https://static.example/c/1.png";
        AddDeviceSupport.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(icon, ImageLoader.getInstance().getMemoryCache()).isEmpty()
                || ImageLoader.getInstance().getDiskCache().get(icon).exists(), 10);
        int first = categories.getHeaderViewsCount();
        categories.performItemClick(categories.getChildAt(first), first, 0);
        Intent list = ScanFromHome.started(append, DeviceListActivity.class);
        assertEquals("智能家电", list.getStringExtra("dev_name"));

        final DeviceListActivity products = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        final ListView view = ((PullToRefreshListView) products.findViewById(R.id.dev_list_refreshScrollView)).getRefreshableView();
        AddDeviceSupport.waitFor(() -> view.getCount() > view.getHeaderViewsCount() + view.getFooterViewsCount(), 10);
        // the category's products only, as the list shows them: the TV is under 影音娱乐
        int position = -1;
        for (int i = view.getHeaderViewsCount(); i < view.getCount() - view.getFooterViewsCount(); i++) {
            String uuid = ((com.jd.smart.model.dev.DeviceListBean) view.getItemAtPosition(i)).getProduct_uuid();
            assertNotEquals("JDTV01", uuid);
            position = "JDW113".equals(uuid) ? i : position;
        }
        view.performItemClick(null, position, position);
        Intent step = ScanFromHome.started(products, AddDeviceActivity.class);
        ConfigParams params = (ConfigParams) step.getSerializableExtra("configParams");
        assertEquals("JDW113", params.productModel.getProduct_uuid());
    }

    @Test
    public void productListThatFailedToLoadLoadsOnTheNextPull() throws Exception {
        final AppendDeviceActivity append = AddDeviceSupport.openFromHome();
        final MyListView categories = (MyListView) append.findViewById(R.id.lv_device_append);
        AddDeviceSupport.waitFor(() -> append.devices.size() > 0, 10);
        int first = categories.getHeaderViewsCount();
        categories.performItemClick(categories.getChildAt(first), first, 0);
        Intent list = ScanFromHome.started(append, DeviceListActivity.class);
        final DeviceListActivity products;
        BackendServer.stop();
        try {
            products = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
            AddDeviceSupport.waitFor(() -> "网络错误，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()), 10);
        } finally {
            BackendServer.start();
        }
        // the user pulls the list down again
        PullToRefreshListView view = (PullToRefreshListView) products.findViewById(R.id.dev_list_refreshScrollView);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 300, 0));
        AddDeviceSupport.waitFor(() -> products.devices.size() > 0, 10);
    }

    @Test
    public void aCategoryOfMoreProductsThanAPageShowsEachOnceWhenPulledUp() throws Exception {
        JSONObject catalogue = BackendServer.start().store().object("products");
        synchronized (BackendServer.start().store()) {
            for (int i = 0; i < 17; i++) {
                catalogue.put("PGC" + i, new JSONObject().put("product_uuid", "PGC" + i).put("name", "pgc" + i)
                        .put("img_url", "https://static.example/p/JDW113.png").put("cid", "1"));
            }
        }
        try {
            final AppendDeviceActivity append = AddDeviceSupport.openFromHome();
            final MyListView categories = (MyListView) append.findViewById(R.id.lv_device_append);
            AddDeviceSupport.waitFor(() -> append.devices.size() > 0, 10);
            categories.performItemClick(null, categories.getHeaderViewsCount(), 0);
            final DeviceListActivity products = Robolectric.buildActivity(DeviceListActivity.class,
                    ScanFromHome.started(append, DeviceListActivity.class)).setup().get();
            final PullToRefreshListView view = (PullToRefreshListView) products.findViewById(R.id.dev_list_refreshScrollView);
            AddDeviceSupport.waitFor(() -> products.devices.size() > 0 && !view.isRefreshing(), 10);
            // the first page is asked twice (onCreate, then setRefreshing): both answers are in before the pull
            java.lang.reflect.Field pool = com.jd.smart.http.HttpUtils.class.getDeclaredField("POOL");
            pool.setAccessible(true);
            AddDeviceSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) pool.get(null)).getActiveCount() == 0, 10);
            shadowOf(Looper.getMainLooper()).idle();
            // the category's 25 products: a page of 20, the other 5 once the list is pulled up
            MessageTest.pullUp(view);
            AddDeviceSupport.waitFor(() -> products.devices.size() > 20 && !view.isRefreshing(), 10);
            assertEquals(25, products.devices.size());
        } finally {
            synchronized (BackendServer.start().store()) {
                for (int i = 0; i < 17; i++) {
                    catalogue.remove("PGC" + i);
                }
            }
        }
    }

    @Test
    public void commonProblemsShowTheBackendsHelpPage() throws Exception {
        AppendDeviceActivity append = AddDeviceSupport.openFromHome();
        append.findViewById(R.id.iv_common_problem).performClick();
        final CommonProblemActivity help = Robolectric.buildActivity(CommonProblemActivity.class,
                ScanFromHome.started(append, CommonProblemActivity.class)).setup().get();
        AddDeviceSupport.waitFor(() -> "https://static.example/help/wifi_config.html".equals(shadowOf(help.webView).getLastLoadedUrl()), 10);
    }

    @Test
    public void waitingDevicesOpenTheirAddStepAndAreDeletedTillTheListSaysItIsEmpty() throws Exception {
        JSONArray waiting = new JSONArray()
                .put(new JSONObject().put("id", 1).put("product_uuid", "JDW113").put("name", "智能插座"))
                .put(new JSONObject().put("id", 2).put("product_uuid", "JDW121").put("name", "空气净化器"));
        synchronized (BackendServer.start().store()) {
            BackendServer.start().store().put("wait_devices", waiting);
        }
        AppendDeviceActivity append = AddDeviceSupport.openFromHome();
        append.findViewById(R.id.rl_stay_add).performClick();
        final WaitAddDeviceActivity wait = Robolectric.buildActivity(WaitAddDeviceActivity.class,
                ScanFromHome.started(append, WaitAddDeviceActivity.class)).setup().get();
        final ListView view = ((PullToRefreshListView) wait.findViewById(R.id.lv_wait_devices)).getRefreshableView();
        AddDeviceSupport.waitFor(() -> view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == 2, 10);
        // a row shows its device's picture alone, no second add-device picture under it
        assertEquals(View.GONE, view.getAdapter().getView(view.getHeaderViewsCount(), null, view).findViewById(R.id.iv_dev_right).getVisibility());
        view.performItemClick(null, view.getHeaderViewsCount(), 0);
        Intent step = ScanFromHome.started(wait, AddDeviceActivity.class);
        assertEquals("JDW113", ((ConfigParams) step.getSerializableExtra("configParams")).productModel.getProduct_uuid());

        // each is deleted with a long press, confirmed
        for (int left = 1; left >= 0; left--) {
            view.getOnItemLongClickListener().onItemLongClick(view, null, view.getHeaderViewsCount(), 0);
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            final int size = left;
            AddDeviceSupport.waitFor(() -> view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == size, 10);
        }
        // the last one gone, the page says the list is empty, as it does when opened empty
        assertEquals(View.VISIBLE, wait.emptyView.getVisibility());
        assertEquals(View.GONE, wait.deviceListView.getVisibility());
    }
}
