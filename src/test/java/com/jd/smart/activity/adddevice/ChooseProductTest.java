package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.ProductModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.view.MyListView;
import com.zbar.lib.android.CaptureActivity;
import com.zbar.lib.android.ScanFromHome;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Choose a product: categories, a category's products, and a product opens its add step.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseProductTest {
    /** The host answers the analytics service's binding with a plain binder (it would give none). */
    static void noAnalyticsService() {
        android.app.Application app = (android.app.Application) org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName service = new android.content.ComponentName(app, com.weltetia.jdmanew.service.JDMAService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, new android.os.Binder());
    }


    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @org.junit.Before
    public void host() {
        noAnalyticsService();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static Intent waitStarted(final Activity activity, final Class<?> wanted) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The add-device page as the user opens it: the card home's scan button, then "not found" on the scan screen. */
    static AppendDeviceActivity openFromHome() throws Exception {
        CaptureActivity scan = ScanFromHome.open();
        scan.findViewById(R.id.tv_nofound).performClick();
        return Robolectric.buildActivity(AppendDeviceActivity.class, ScanFromHome.started(scan, AppendDeviceActivity.class)).setup().get();
    }

    @Test
    public void categoryThenProductOpensItsWifiConfiguration() throws Exception {
        final AppendDeviceActivity append = openFromHome();
        final MyListView categories = (MyListView) append.findViewById(R.id.lv_device_append);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return append.devices.size() > 0;
            }
        });
        int first = categories.getHeaderViewsCount();
        categories.performItemClick(categories.getChildAt(first), first, 0);
        Intent list = waitStarted(append, DeviceListActivity.class);
        assertEquals("智能家电", list.getStringExtra("dev_name"));

        final DeviceListActivity products = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return products.devices.size() > 0;
            }
        });
        int index = 0;
        while (!"JDW113".equals(products.devices.get(index).getProduct_uuid())) {
            index++;
        }
        ListView view = ((PullToRefreshListView) products.findViewById(R.id.dev_list_refreshScrollView)).getRefreshableView();
        int position = index + view.getHeaderViewsCount();
        view.performItemClick(null, position, position);
        Intent step = waitStarted(products, AddDeviceActivity.class);
        ConfigParams params = (ConfigParams) step.getSerializableExtra("configParams");
        assertEquals("JDW113", params.productModel.getProduct_uuid());
    }

    @Test
    public void commonProblemsShowTheBackendsHelpPage() throws Exception {
        AppendDeviceActivity append = openFromHome();
        append.findViewById(R.id.iv_common_problem).performClick();
        final CommonProblemActivity help = Robolectric.buildActivity(CommonProblemActivity.class,
                ScanFromHome.started(append, CommonProblemActivity.class)).setup().get();
        waitFor(() -> "https://static.example/help/wifi_config.html".equals(shadowOf(help.webView).getLastLoadedUrl()));
    }
}
