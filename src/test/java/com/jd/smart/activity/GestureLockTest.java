package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.GesturePwdStore;
import com.jd.smart.view.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The gesture lock: set it (draw twice), refused when too short or not matching; unlock with it
 * when the app comes back, five misses send the user to log in again.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    static final String USER = "13911112222";

    @Before
    public void loggedIn() {
        Context context = JDApplication.getInstance();
        PreferenceUtil.putValue(context, "pref_user", "user_name", USER);
        PreferenceUtil.putValue(context, "pref_user", "A2", "a2-of-user");
        PreferenceUtil.putValue(context, "pref_user", "pin", "jd_" + USER);
    }

    /** Draws the cells (row * 3 + column) on the pattern view with the finger. */
    static void draw(LockPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        assertTrue("pattern view is laid out", w > 0 && h > 0);
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3) * w + w / 2;
            float y = (cells[i] / 3) * h + h / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GesturesPwdResetActivity openSet() {
        Intent intent = new Intent(JDApplication.getInstance(), GesturesPwdResetActivity.class);
        intent.putExtra("key", "create");
        GesturesPwdResetActivity activity = Robolectric.buildActivity(GesturesPwdResetActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void drawingThePatternTwiceSetsTheLock() {
        GesturesPwdResetActivity activity = openSet();
        draw(activity.lockPatternView, 0, 1, 2, 5);
        assertEquals(GesturesPwdResetActivity.Stage.NeedToConfirm, activity.uiStage);
        assertEquals(activity.getString(R.string.lock_pattern_header_confirm),
                ((TextView) activity.findViewById(R.id.tv_header_text)).getText().toString());
        draw(activity.lockPatternView, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals("0125", GesturePwdStore.getGesturePwd(activity, USER));
        assertEquals(2, (int) PreferenceUtil.getValue(activity, USER, "lock_state", 0));
    }

    @Test
    public void aPatternOfLessThanFourDotsIsRefused() {
        GesturesPwdResetActivity activity = openSet();
        draw(activity.lockPatternView, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals(GesturesPwdResetActivity.Stage.ChoiceTooShort, activity.uiStage);
        assertEquals(LockPatternView.DisplayMode.Wrong, activity.lockPatternView.getDisplayMode());
        assertFalse(GesturePwdStore.hasPattern(activity, USER));
    }

    @Test
    public void aSecondPatternThatDiffersIsRefused() {
        GesturesPwdResetActivity activity = openSet();
        draw(activity.lockPatternView, 0, 1, 2, 5);
        draw(activity.lockPatternView, 0, 3, 6, 7);
        assertEquals(GesturesPwdResetActivity.Stage.ConfirmWrong, activity.uiStage);
        assertEquals(activity.getString(R.string.lock_pattern_header_wrong),
                ((TextView) activity.findViewById(R.id.tv_header_text)).getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(GesturePwdStore.hasPattern(activity, USER));
        // the preview marks the chosen dots wrong
        for (int id : new int[] {R.id.gesture_pattern_preview_0, R.id.gesture_pattern_preview_5}) {
            assertEquals(R.drawable.gesture_pattern_dot_wrong,
                    shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void comingBackToTheAppAsksForThePatternAndTheRightOneUnlocks() {
        Context context = JDApplication.getInstance();
        GesturePwdStore.savePattern(context, USER, GesturePwdStore.parsePattern("0125"));
        PreferenceUtil.putValue(context, USER, "lock_state", 2);
        JDApplication.firstLaunch = false;
        // The app goes to the background and comes back with a page of the app.
        ActivityController<SystemSettingActivity> page = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        page.pause().stop();
        page.restart();
        Intent unlock = shadowOf(page.get()).getNextStartedActivity();
        while (unlock != null && !GesturesPwdUnlockActivity.class.getName().equals(unlock.getComponent().getClassName())) {
            unlock = shadowOf(page.get()).getNextStartedActivity();
        }
        assertNotNull("the unlock screen opens", unlock);
        page.resume().pause().stop(); // the unlock screen covers the page

        GesturesPwdUnlockActivity activity = Robolectric.buildActivity(GesturesPwdUnlockActivity.class, unlock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("forgot-pattern link on screen", activity.findViewById(R.id.tv_forget_pwd).getGlobalVisibleRect(new Rect()));
        draw(activity.lockPatternView, 0, 1, 2, 3);
        assertEquals("密码错误，还可以再输入4次", activity.wrongHintView.getText().toString());
        assertFalse(activity.isFinishing());
        draw(activity.lockPatternView, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(0, (int) PreferenceUtil.getValue(activity, USER, "lock_error", -1));
        // the page shown again does not ask a second time
        shadowOf(page.get()).clearNextStartedActivities();
        page.restart();
        assertEquals(null, shadowOf(page.get()).getNextStartedActivity());
    }

    @Test
    public void fiveWrongPatternsAskToLogInAgainAndBackDoesNotCloseTheQuestion() {
        Context context = JDApplication.getInstance();
        GesturePwdStore.savePattern(context, USER, GesturePwdStore.parsePattern("0125"));
        PreferenceUtil.putValue(context, USER, "lock_state", 2);
        GesturesPwdUnlockActivity activity = Robolectric.buildActivity(GesturesPwdUnlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            draw(activity.lockPatternView, 6, 7, 8, 5);
        }
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("连续5次解锁失败，请重新登录", dialog.message);
        // Back does not close it, so the lock takes no more tries
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(GesturePwdStore.hasPattern(activity, USER));
        assertFalse(JDApplication.getInstance().hasLoginInfo(activity));
    }

    @Test
    public void afterFiveWrongPatternsTheLoginPageWantsThePasswordAgain() throws Exception {
        com.jd.smart.stub.BackendServer.start();
        String phone = "1370026" + String.format("%04d", (int) (System.nanoTime() % 10000));
        while (SignInRoutes.current.hasAccount(phone)) {
            phone = String.valueOf(Long.parseLong(phone) + 1);
        }
        SignInRoutes.current.addAccount("流账" + phone, phone, "lzpass12", com.jd.smart.utils.DeviceUtils.getUuid());
        final LoginActivity first = LoginTest.openLogin();
        LoginTest.type(first, phone, "lzpass12");
        first.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFinishing();
            }
        });
        Context context = JDApplication.getInstance();
        GesturePwdStore.savePattern(context, phone, GesturePwdStore.parsePattern("0125"));
        PreferenceUtil.putValue(context, phone, "lock_state", 2);
        GesturesPwdUnlockActivity activity = Robolectric.buildActivity(GesturesPwdUnlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            draw(activity.lockPatternView, 6, 7, 8, 5);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        LoginTest.type(login, phone, "notmine1");
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || login.isFinishing();
            }
        });
        assertEquals("账户名与密码不匹配，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(JDApplication.getInstance().hasLoginInfo(login));
    }

    @Test
    public void aForgottenPatternIsOfferedAgainOnTheMainScreenAtTheNextStart() {
        com.jd.smart.stub.BackendServer.start();
        Context context = JDApplication.getInstance();
        GesturePwdStore.savePattern(context, USER, GesturePwdStore.parsePattern("0125"));
        PreferenceUtil.putValue(context, USER, "lock_state", 2);
        PreferenceUtil.putValue(context, null, "isFrist", false);
        // the pattern is forgotten on the unlock screen and the login page it opens is left
        GesturesPwdUnlockActivity unlock = Robolectric.buildActivity(GesturesPwdUnlockActivity.class).setup().get();
        unlock.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());

        // next start from the launcher: the splash, then the main screen, and the splash goes
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue("the reset question is not on the main screen", prompt.isShowing());
        assertEquals("忘记手势密码，手势密码已清除。是否重新设置？", prompt.title);
    }
}
