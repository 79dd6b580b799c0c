package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.msg_center.MessageTest;
import com.jd.smart.activity.ownner_msg.OwnerBirthdayActivity;
import com.jd.smart.activity.ownner_msg.OwnerDetail1Activity;
import com.jd.smart.activity.ownner_msg.OwnerDetailActivity;
import com.jd.smart.activity.ownner_msg.OwnerMsgActivity;
import com.jd.smart.dynamiclayout.view.ViewGroupSwitchControl;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.RulerSportView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The user centre: the user's name, the usage record (list and clear) and the body profile
 * saved to and read back from the backend; a saved height opens its page at the same centimetres;
 * a birthday saved unchanged keeps its month; the step goal's ruler moves in steps; older records
 * whose pull failed, or was made offline, load on the next pull.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    @Before
    public void loggedIn() {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "user_name", "13922223333");
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "a2");
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "pin", "jd_13922223333");
    }

    @Test
    public void theUsageRecordIsListedAndCleared() throws Exception {
        JSONArray records = new JSONArray();
        records.put(new JSONObject().put("time", 1700000200000L).put("device_name", "空调").put("operation", "打开"));
        records.put(new JSONObject().put("time", 1700000100000L).put("device_name", "台灯").put("operation", "关闭"));
        server.store().put("usage_records", records);
        // the lamp switched on on its page comes first
        DeviceTestSupport.signIn();
        loggedIn();
        synchronized (server.store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "0");
        }
        final ModelDetailActivity page = DeviceTestSupport.openDevicePage("1001");
        assertTrue(DeviceTestSupport.waitFor(() -> DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class) != null, 15000));
        DeviceTestSupport.find(DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class), CheckBox.class).performClick();
        assertTrue(DeviceTestSupport.waitFor(() -> "1".equals(DeviceTestSupport.stream("1001", "power")), 15000));

        OwnerCenterUI centre = Robolectric.buildActivity(OwnerCenterUI.class).setup().get();
        assertEquals("13922223333", ((TextView) centre.findViewById(R.id.tv_name)).getText().toString());
        centre.findViewById(R.id.use_record).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(UsageRecordUI.class.getName(), intent.getComponent().getClassName());

        final UsageRecordUI activity = Robolectric.buildActivity(UsageRecordUI.class, intent).setup().get();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.adapter.getCount() == 3;
            }
        });
        assertEquals("台灯", activity.adapter.getItem(0).getDevice_name());
        assertEquals("打开", activity.adapter.getItem(0).getOperation());
        assertEquals("空调", activity.adapter.getItem(1).getDevice_name());
        activity.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.adapter.getCount() == 0;
            }
        });
        assertEquals(0, server.store().list("usage_records").length());
        // the lamp's page is left (its panel's refresh stops)
        DeviceTestSupport.leavePages();
    }

    /** The profile page as the user centre's health data row opens it, once it shows the user's sex. */
    static OwnerMsgActivity openProfile() throws Exception {
        OwnerCenterUI centre = Robolectric.buildActivity(OwnerCenterUI.class).setup().get();
        centre.findViewById(R.id.health_data).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(OwnerMsgActivity.class.getName(), intent.getComponent().getClassName());
        final OwnerMsgActivity profile = Robolectric.buildActivity(OwnerMsgActivity.class, intent).setup().get();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "男".equals(((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
            }
        });
        return profile;
    }

    @Test
    public void theHeightIsSavedToTheBackendAndShownAgain() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("labor_type", "1"));
        final OwnerMsgActivity profile = openProfile();

        profile.findViewById(R.id.user_height).performClick();
        Intent heightIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(OwnerDetail1Activity.class.getName(), heightIntent.getComponent().getClassName());
        assertEquals("170", heightIntent.getStringExtra("current"));
        final OwnerDetail1Activity height = Robolectric.buildActivity(OwnerDetail1Activity.class, heightIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("170", ((TextView) height.findViewById(R.id.od_text)).getText().toString());
        height.findViewById(R.id.submit).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return height.isFinishing();
            }
        });
        synchronized (server.store()) {
            assertEquals("1.7", server.store().object("user_detail").getString("height"));
        }
        shadowOf(profile).receiveResult(heightIntent, 106, shadowOf(height).getResultIntent());
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) profile.findViewById(R.id.tv_height)).getText().toString().equals("1.7米");
            }
        });
        assertTrue(shadowOf(height).getResultIntent().getStringExtra("data").startsWith("1.7"));
    }

    @Test
    public void theSexChosenIsSavedToTheBackendAndShownAgain() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("labor_type", "1"));
        final OwnerMsgActivity profile = openProfile();

        profile.findViewById(R.id.user_sex).performClick();
        Intent sexIntent = shadowOf(profile).getNextStartedActivity();
        final OwnerDetailActivity sex = Robolectric.buildActivity(OwnerDetailActivity.class, sexIntent).setup().get();
        ListView options = (ListView) sex.findViewById(R.id.od_list);
        // 女, the second row: saved at once
        options.performItemClick(options.getChildAt(1), 1, 1);
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sex.isFinishing();
            }
        });
        synchronized (server.store()) {
            assertEquals("0", server.store().object("user_detail").getString("sex"));
        }
        shadowOf(profile).receiveResult(sexIntent, 104, shadowOf(sex).getResultIntent());
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "女".equals(((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
            }
        });
    }

    @Test
    public void theSexPageTicksTheSexSaved() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("labor_type", "1"));
        OwnerMsgActivity profile = openProfile();
        profile.findViewById(R.id.user_sex).performClick();
        OwnerDetailActivity sex = Robolectric.buildActivity(OwnerDetailActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView options = (ListView) sex.findViewById(R.id.od_list);
        // 男, the first row, ticked; 女 not
        View male = options.getChildAt(0).findViewById(R.id.iv_ok);
        View female = options.getChildAt(1).findViewById(R.id.iv_ok);
        // a row is a full tap target
        assertEquals(52, options.getChildAt(0).getHeight());
        assertTrue(male.isShown() && male.getBackground() != null);
        assertTrue(!female.isShown() || female.getBackground() == null);
    }

    @Test
    public void aSavedHeightOfOneSeventeenOpensItsPageAt117() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("height", "1.17"));
        final OwnerMsgActivity profile = openProfile();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) profile.findViewById(R.id.tv_height)).getText().toString().equals("1.17米");
            }
        });
        profile.findViewById(R.id.user_height).performClick();
        OwnerDetail1Activity height = Robolectric.buildActivity(OwnerDetail1Activity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("117", ((TextView) height.findViewById(R.id.od_text)).getText().toString());
    }

    @Test
    public void aBirthdayRefusedWhileOfflineIsSavedOnceTheNetworkIsBack() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("birthday", "1986-07-21"));
        final OwnerMsgActivity profile = openProfile();
        profile.findViewById(R.id.user_birthday).performClick();
        final OwnerBirthdayActivity birthday = Robolectric.buildActivity(OwnerBirthdayActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) birthday.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            birthday.findViewById(R.id.submit).performClick();
            assertEquals(birthday.getString(R.string.warn_no_net_work), ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // online again: the same button sends the birthday
        birthday.findViewById(R.id.submit).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return birthday.isFinishing();
            }
        });
        assertEquals("1986-7-21", server.store().object("user_detail").getString("birthday"));
    }

    @Test
    public void theStepGoalRulerMovesInSteps() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("sport_steps_goal", "8000"));
        final OwnerMsgActivity profile = openProfile();

        profile.findViewById(R.id.user_sport_level).performClick();
        final OwnerDetail1Activity goal = Robolectric.buildActivity(OwnerDetail1Activity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RulerSportView ruler = DeviceTestSupport.find(goal.getWindow().getDecorView(), RulerSportView.class);
        ruler.setIndex(ruler.getIndex() + 1, true);
        assertEquals("8100", ((TextView) goal.findViewById(R.id.od_text)).getText().toString());
        goal.findViewById(R.id.submit).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server.store()) {
                    return "8100".equals(server.store().object("user_detail").optString("sport_steps_goal"));
                }
            }
        });
    }

    @Test
    public void aWeightPickedOnTheRulerStaysPickedWhenTheUserComesBack() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("weight", "62"));
        final OwnerMsgActivity profile = openProfile();

        profile.findViewById(R.id.user_weight).performClick();
        ActivityController<OwnerDetail1Activity> page = Robolectric.buildActivity(OwnerDetail1Activity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        final OwnerDetail1Activity weight = page.get();
        shadowOf(Looper.getMainLooper()).idle();
        com.jd.smart.view.RulerView ruler = DeviceTestSupport.find(weight.getWindow().getDecorView(), com.jd.smart.view.RulerView.class);
        ruler.setIndex(65, true);
        // the screen goes off and on again before the user saves
        page.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("65", ((TextView) weight.findViewById(R.id.od_text)).getText().toString());
        weight.findViewById(R.id.submit).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return weight.isFinishing();
            }
        });
        assertEquals("65", server.store().object("user_detail").getString("weight"));
    }

    /** A user of the sign-in service who logs in on the login page; returns the phone. */
    static String logIn(LoginActivity login, String password) throws Exception {
        String phone = "1370027" + String.format("%04d", (int) (System.nanoTime() % 10000));
        while (SignInRoutes.current.hasAccount(phone)) {
            phone = String.valueOf(Long.parseLong(phone) + 1);
        }
        SignInRoutes.current.addAccount("流账" + phone, phone, password, com.jd.smart.utils.DeviceUtils.getUuid());
        LoginTest.type(login, phone, password);
        login.findViewById(R.id.button_login).performClick();
        final LoginActivity page = login;
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        return phone;
    }

    @Test
    public void theMeTabShowsTheNextUsersPictureNotThePreviousOnes() throws Exception {
        server.store().put("user_info", new JSONObject().put("nickname", "流账甲").put("photo_url", "https://web.example/img/user.png"));
        try {
            logIn(LoginTest.openLogin(), "lzfirst1");
            ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            main.get().tabBar.getChildAt(4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final ImageView avatar = (ImageView) main.get().getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.iv_avatar);
            assertTrue(DeviceTestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                    && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1, 15000));
            main.pause().stop();
            final SystemSettingActivity settings = SettingsTest.logOut();
            // the next user has no picture
            server.store().put("user_info", new JSONObject().put("nickname", "流账乙").put("photo_url", ""));
            Intent loginIntent = shadowOf(settings).getNextStartedActivity();
            String phone = logIn(Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get(), "lzsecond1");
            main.restart().resume();
            main.get().tabBar.getChildAt(4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final TextView name = (TextView) main.get().getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.tv_name);
            assertTrue(DeviceTestSupport.waitFor(() -> phone.equals(name.getText().toString())
                    && "".equals(PreferenceUtil.getValue(name.getContext(), "pref_user", "user_avatar", "?")), 15000));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.drawable.device_occupied, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        } finally {
            server.store().put("user_info", new JSONObject());
        }
    }

    /** Older usage records, newest first: 25 of them, as the backend keeps them. */
    static JSONArray pgbRecords() throws Exception {
        JSONArray records = new JSONArray();
        for (int i = 0; i < 25; i++) {
            records.put(new JSONObject().put("time", 1700068500000L - i * 1000L).put("device_name", "pgb灯" + i).put("operation", "打开"));
        }
        return records;
    }

    @Test
    public void olderRecordsThatFailedToLoadLoadOnTheNextPull() throws Exception {
        server.store().put("usage_records", pgbRecords());
        OwnerCenterUI centre = Robolectric.buildActivity(OwnerCenterUI.class).setup().get();
        centre.findViewById(R.id.use_record).performClick();
        final UsageRecordUI page = Robolectric.buildActivity(UsageRecordUI.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        assertTrue(DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 20, 10000));
        BackendServer.stop();
        try {
            MessageTest.pullUp(page.listView);
            DeviceTestSupport.waitFor(() -> !page.listView.isRefreshing(), 5000);
        } finally {
            server = BackendServer.start();
            server.store().put("usage_records", pgbRecords());
        }
        MessageTest.pullUp(page.listView);
        assertTrue("older records after a failed pull: " + page.adapter.getCount(),
                DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 25, 10000));
        assertEquals("pgb灯20", page.adapter.getItem(20).getDevice_name());
    }

    @Test
    public void aPullMadeOfflineEndsSoOlderRecordsLoadOnceTheNetworkIsBack() throws Exception {
        JSONArray records = new JSONArray();
        for (int i = 0; i < 25; i++) {
            records.put(new JSONObject().put("time", 1700069500000L - i * 1000L).put("device_name", "seb灯" + i).put("operation", "关闭"));
        }
        server.store().put("usage_records", records);
        OwnerCenterUI centre = Robolectric.buildActivity(OwnerCenterUI.class).setup().get();
        centre.findViewById(R.id.use_record).performClick();
        final UsageRecordUI page = Robolectric.buildActivity(UsageRecordUI.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        assertTrue(DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 20, 10000));
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            MessageTest.pullUp(page.listView);
            assertEquals(View.VISIBLE, page.emptyLayout.getVisibility());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // online again: the next pull, on the list laid out under the empty notice, loads the older
        // records and the list shows without the empty notice
        shadowOf(Looper.getMainLooper()).idle();
        MessageTest.pullUp(page.listView);
        assertTrue("older records once online: " + page.adapter.getCount(),
                DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 25, 10000));
        assertEquals(View.GONE, page.emptyLayout.getVisibility());
    }
}
