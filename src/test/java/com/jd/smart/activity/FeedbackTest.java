package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Feedback: a problem report naming the device (typed, or picked from the signed-in user's
 * devices), an app suggestion; an empty text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    static int feedbackCount() {
        synchronized (server.store()) {
            return server.store().list("feedback").length();
        }
    }

    /** Signs in; the user's devices are there, then one more, without a picture. */
    static void addDevice(String feed, String name) throws Exception {
        DeviceTestSupport.signIn();
        DeviceTestSupport.device(feed);
        synchronized (server.store()) {
            server.store().list("user_devices").put(new JSONObject().put("feed_id", feed).put("device_name", name));
        }
    }

    static void removeDevice(String feed) throws Exception {
        synchronized (server.store()) {
            JSONArray devices = server.store().list("user_devices");
            for (int i = devices.length() - 1; i >= 0; i--) {
                if (feed.equals(devices.getJSONObject(i).optString("feed_id"))) {
                    devices.remove(i);
                }
            }
        }
    }

    @Test
    public void aProblemReportNamesTheDeviceAndReachesTheBackend() throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.rl_problem_dev).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectProblemDevActivity.class.getName(), pick.getComponent().getClassName());
        // Not logged in: the device name is typed on the select page.
        SelectProblemDevActivity select = Robolectric.buildActivity(SelectProblemDevActivity.class, pick).setup().get();
        select.findViewById(R.id.tv_click_edit_item).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pro_dev_name)).setText("空气净化器");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dev).performClick();
        assertEquals(201, shadowOf(select).getResultCode());
        shadowOf(activity).receiveResult(pick, 201, shadowOf(select).getResultIntent());
        assertEquals("空气净化器", activity.problemDevView.getText().toString());

        final int before = feedbackCount();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("无法连接网络");
        ((EditText) activity.findViewById(R.id.et_feedback_contact)).setText("13900001111");
        activity.findViewById(R.id.button_submit).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        JSONArray list = server.store().list("feedback");
        JSONObject entry;
        synchronized (server.store()) {
            assertEquals(before + 1, list.length());
            entry = list.getJSONObject(list.length() - 1);
        }
        assertEquals("[空气净化器] 无法连接网络", entry.getString("content"));
        assertEquals("13900001111", entry.getString("contact"));
    }

    @Test
    public void aSignedInUserPicksTheProblemDeviceAmongTheirDevices() throws Exception {
        addDevice("2750", "流聊净化器");
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            activity.findViewById(R.id.rl_problem_dev).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            final SelectProblemDevActivity select = Robolectric.buildActivity(SelectProblemDevActivity.class, pick).setup().get();
            final ListView list = select.problemDevList;
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null && list.getAdapter().getCount() > 0;
                }
            });
            int row = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String name = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_devname)).getText().toString();
                row = "流聊净化器".equals(name) ? i : row;
            }
            assertTrue("the user's device is listed", row >= 0);
            list.performItemClick(null, row, row);
            shadowOf(activity).receiveResult(pick, 201, shadowOf(select).getResultIntent());
            assertEquals("流聊净化器", activity.problemDevView.getText().toString());
        } finally {
            removeDevice("2750");
        }
    }

    @Test
    public void aDeviceWithoutPictureShowsNoOtherDevicesPictureInARowReused() throws Exception {
        addDevice("2751", "无图设备");
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            activity.findViewById(R.id.rl_problem_dev).performClick();
            final ListView list = Robolectric.buildActivity(SelectProblemDevActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get().problemDevList;
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()
                            && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_dev_img)).getDrawable() instanceof BitmapDrawable;
                }
            });
            // the first row, a device with its picture, is used again for the device without one
            View first = list.getChildAt(0);
            Drawable picture = ((ImageView) first.findViewById(R.id.iv_dev_img)).getDrawable();
            int last = list.getAdapter().getCount() - 1;
            View row = list.getAdapter().getView(last, first, list);
            assertEquals("无图设备", ((TextView) row.findViewById(R.id.tv_devname)).getText().toString());
            assertNotSame(picture, ((ImageView) row.findViewById(R.id.iv_dev_img)).getDrawable());
        } finally {
            removeDevice("2751");
        }
    }

    @Test
    public void anEmptyReportIsRefused() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        int before = feedbackCount();
        activity.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(before, feedbackCount());
    }

    @Test
    public void anAppSuggestionIsSentWithTheTickedOptions() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.rl_question_feedback).performClick();
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(QuestionFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        QuestionFeedbackActivity activity = Robolectric.buildActivity(QuestionFeedbackActivity.class, intent).setup().get();
        activity.findViewById(R.id.rl_2).performClick();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
        final int before = feedbackCount();
        // 提交 is whole on the screen, or scrolled to
        View submit = activity.findViewById(R.id.submit);
        submit.requestRectangleOnScreen(new android.graphics.Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(submit.getGlobalVisibleRect(shown) && shown.height() == submit.getHeight());
        submit.performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedbackCount() == before + 1 && ShadowDialog.getLatestDialog() instanceof PromptDialog;
            }
        });
        assertEquals("提交成功", ((PromptDialog) ShadowDialog.getLatestDialog()).title);
        JSONObject entry;
        synchronized (server.store()) {
            JSONArray list = server.store().list("feedback");
            entry = list.getJSONObject(list.length() - 1);
        }
        assertEquals("希望增加夜间模式  操作不方便", entry.getString("content"));
        assertEquals(101, entry.getInt("type"));
    }
}
