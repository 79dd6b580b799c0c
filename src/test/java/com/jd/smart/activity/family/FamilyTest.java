package com.jd.smart.activity.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.model.FamilyModel;
import com.jd.smart.stub.AccountRoutes;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Reply;
import com.jd.smart.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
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
 * Family (from the Me tab): a member added on the edit page is listed after the user; a listed
 * member is edited on the same page and the change reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
        // A spinner tells its listener of a selection on its next layout, and only when the
        // selection changed, as on a device. Robolectric's default calls the listener inside every
        // setSelection, which the sex spinner's listener (it sets the selection it was told of)
        // would repeat without end.
        System.setProperty(REAL_SPINNER, "true");
    }

    @AfterClass
    public static void restoreSpinners() {
        System.clearProperty(REAL_SPINNER);
    }

    @Before
    public void signedInWithNoMembers() {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "a2");
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "pin", "jd_13922223333");
        server.store().put("family", new JSONArray());
        server.store().put("user_detail", new JSONObject());
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("not done within 10 s", done.call());
    }

    static FamilyUI loaded(final FamilyUI family, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return family.familyAdapter != null && family.familyList.size() == count;
            }
        });
        return family;
    }

    /** The row of the list at position, as the list shows it. */
    static View row(FamilyUI family, int position) {
        ListView list = (ListView) family.findViewById(R.id.family_list);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The family page as the Me tab of the main screen opens it. */
    static Intent fromTheMeTab() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            if (main.getString(R.string.main_tab_me).equals(((TextView) tabBar.getChildAt(i)).getText().toString())) {
                tabBar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.layout_home).performClick();
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !FamilyUI.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull("the Me tab opens the family page", next);
        return next;
    }

    @Test
    public void addedMemberIsListed() throws Exception {
        ActivityController<FamilyUI> controller = Robolectric.buildActivity(FamilyUI.class, fromTheMeTab()).setup();
        FamilyUI family = loaded(controller.get(), 1);
        assertEquals("我", family.familyList.get(0).getName());

        family.findViewById(R.id.family_add).performClick();
        Intent intent = shadowOf(family).getNextStartedActivity();
        assertEquals(MsgEditUI.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();
        final MsgEditUI edit = Robolectric.buildActivity(MsgEditUI.class, intent).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.msg_delete).getVisibility());

        // the relation page of a relative or friend, a name of one's own, and the sex
        ((ViewPager) edit.findViewById(R.id.msg_relation_pager)).setCurrentItem(3);
        assertEquals("亲友", edit.roleNameText.getText().toString());
        edit.findViewById(R.id.msg_role_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the name box takes most of the screen's width, not just its hint's
        View nameBox = ShadowDialog.getLatestDialog().findViewById(R.id.role_name_edit);
        assertTrue(nameBox.getWidth() > nameBox.getResources().getDisplayMetrics().widthPixels / 2);
        ((EditText) nameBox).setText("王叔叔");
        ShadowDialog.getLatestDialog().findViewById(R.id.role_name_confirm).performClick();
        ((Spinner) edit.findViewById(R.id.msg_sex)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", edit.sex);

        edit.findViewById(R.id.msg_save).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("成功建立角色“王叔叔”", ShadowToast.getTextOfLatestToast());

        // back on the family page, the list is loaded again
        controller.restart().resume();
        loaded(family, 2);
        FamilyModel added = family.familyList.get(1);
        assertEquals("王叔叔", added.getName());
        assertEquals("1", added.getSex());
        assertEquals("4", added.getPic_symbol());
        assertEquals("160", added.getHeight());
        assertEquals("王叔叔", ((TextView) row(family, 1).findViewById(R.id.family_name)).getText().toString());
    }

    @Test
    public void userWithOnlyTheSexSavedIsListed() throws Exception {
        server.store().put("user_detail", new JSONObject().put("sex", "1"));
        FamilyUI family = loaded(Robolectric.buildActivity(FamilyUI.class).setup().get(), 1);
        assertEquals("0", family.familyList.get(0).getHeight());
    }

    @Test
    public void usersHeightIsListedInTheCentimetresSaved() throws Exception {
        // the profile page saves a height of 201 cm as metres, "2.01"
        server.store().put("user_detail", new JSONObject().put("sex", "1").put("height", String.valueOf(201 / 100.0)));
        FamilyUI family = loaded(Robolectric.buildActivity(FamilyUI.class, fromTheMeTab()).setup().get(), 1);
        assertTrue(((TextView) row(family, 0).findViewById(R.id.family_info)).getText().toString().contains(" 201cm "));
    }

    @Test
    public void membersAreListedWhenTheUsersProfileFailsToLoad() throws Exception {
        server.store().list("family").put(new JSONObject().put("id", "10").put("name", "外婆").put("sex", "0")
                .put("age", "70").put("height", "155").put("weight", "50").put("pic_symbol", "1"));
        // a first visit keeps the user's profile
        loaded(Robolectric.buildActivity(FamilyUI.class).setup().get(), 2);
        server.on("/h/service/getUserDetail", request -> Reply.text(500, ""));
        try {
            FamilyUI family = loaded(Robolectric.buildActivity(FamilyUI.class).setup().get(), 2);
            assertEquals("我", family.familyList.get(0).getName());
            assertEquals("外婆", family.familyList.get(1).getName());
        } finally {
            new AccountRoutes().register(server);
        }
    }

    @Test
    public void listedMemberIsEdited() throws Exception {
        server.store().list("family").put(new JSONObject().put("id", "7").put("name", "外婆").put("sex", "0")
                .put("age", "70").put("height", "155").put("weight", "50").put("pic_symbol", "1"));
        ActivityController<FamilyUI> controller = Robolectric.buildActivity(FamilyUI.class).setup();
        FamilyUI family = loaded(controller.get(), 2);

        row(family, 1).performClick();
        Intent intent = shadowOf(family).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("sign", 0));
        controller.pause().stop();
        final MsgEditUI edit = Robolectric.buildActivity(MsgEditUI.class, intent).setup().get();
        assertEquals("外婆", edit.roleNameText.getText().toString());
        View delete = edit.findViewById(R.id.msg_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.requestRectangleOnScreen(new Rect(0, 0, delete.getWidth(), delete.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("delete can be scrolled to", delete.getGlobalVisibleRect(new Rect()));
        assertEquals("70", ((Spinner) edit.findViewById(R.id.msg_age)).getSelectedItem());

        ((Spinner) edit.findViewById(R.id.msg_age)).setSelection(70);
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.msg_save).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        synchronized (server.store()) {
            JSONObject member = server.store().list("family").getJSONObject(0);
            assertEquals("71", member.getString("age"));
            assertEquals("外婆", member.getString("name"));
            assertEquals("0", member.getString("sex"));
        }
        controller.restart().resume();
        loaded(family, 2);
        assertEquals("71", family.familyList.get(1).getAge());
    }

    @Test
    public void listedMemberMovedToAFathersRoleBecomesMale() throws Exception {
        server.store().list("family").put(new JSONObject().put("id", "8").put("name", "外婆").put("sex", "0")
                .put("age", "70").put("height", "155").put("weight", "50").put("pic_symbol", "1"));
        FamilyUI family = loaded(Robolectric.buildActivity(FamilyUI.class).setup().get(), 2);
        row(family, 1).performClick();
        MsgEditUI edit = Robolectric.buildActivity(MsgEditUI.class, shadowOf(family).getNextStartedActivity()).setup().get();
        assertEquals("0", edit.sex);
        ((ViewPager) edit.findViewById(R.id.msg_relation_pager)).setCurrentItem(4);
        assertEquals("父亲", edit.roleNameText.getText().toString());
        assertEquals("1", edit.sex);
    }

    @Test
    public void namesGivenToTwoRolesAreBothKept() throws Exception {
        FamilyUI family = loaded(Robolectric.buildActivity(FamilyUI.class, fromTheMeTab()).setup().get(), 1);
        family.findViewById(R.id.family_add).performClick();
        MsgEditUI edit = Robolectric.buildActivity(MsgEditUI.class, shadowOf(family).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) edit.findViewById(R.id.msg_relation_pager);
        edit.findViewById(R.id.msg_role_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.role_name_edit)).setText("外婆");
        ShadowDialog.getLatestDialog().findViewById(R.id.role_name_confirm).performClick();
        pager.setCurrentItem(1);
        edit.findViewById(R.id.msg_role_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.role_name_edit)).setText("小美");
        ShadowDialog.getLatestDialog().findViewById(R.id.role_name_confirm).performClick();

        // back on the first role's page, the name given to it shows again
        pager.setCurrentItem(0);
        assertEquals("外婆", edit.roleNameText.getText().toString());
    }

    @Test
    public void listedMembersNameShowsAgainWhenItsRoleIsTurnedBackTo() throws Exception {
        server.store().list("family").put(new JSONObject().put("id", "9").put("name", "王叔叔").put("sex", "1")
                .put("age", "50").put("height", "170").put("weight", "70").put("pic_symbol", "4"));
        FamilyUI family = loaded(Robolectric.buildActivity(FamilyUI.class).setup().get(), 2);
        row(family, 1).performClick();
        MsgEditUI edit = Robolectric.buildActivity(MsgEditUI.class, shadowOf(family).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) edit.findViewById(R.id.msg_relation_pager);
        pager.setCurrentItem(4);
        pager.setCurrentItem(3);
        assertEquals("王叔叔", edit.roleNameText.getText().toString());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        MsgEditUI edit = Robolectric.buildActivity(MsgEditUI.class).setup().get();
        edit.findViewById(R.id.msg_role_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.role_name_edit)).setText(" ");
        ShadowDialog.getLatestDialog().findViewById(R.id.role_name_confirm).performClick();
        edit.findViewById(R.id.msg_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入角色名称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, server.store().list("family").length());
    }
}
