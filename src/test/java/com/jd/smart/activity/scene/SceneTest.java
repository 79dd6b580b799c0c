package com.jd.smart.activity.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.scene.util.CreateView;
import com.jd.smart.activity.scene.util.SceneItemModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.view.PullToRefreshDragListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Scenes, from the main screen's drawer: a scene is created from the create screen with tasks picked on the add-task screen, is
 * listed, and runs; a task added after the tasks were reordered is saved too; a device's stream picked again keeps only the
 * value picked last; a task added or a name given in edit mode and left unsaved with the back arrow is not shown; a scene
 * with no name or no task is refused; a run left under way shows its end when the user comes back; a task delete answered
 * after another task's delete removes its own task.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    @Before
    public void clearScenes() {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("scenes", new JSONArray());
            server.store().put("scene_records", new JSONArray());
            // the user's devices afresh: the lamp off
            server.store().put("user_devices", new JSONArray());
            server.store().put("user_devices_seeded", null);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** On the add-task screen: taps a device row, its first stream and the option at index. */
    static void pickStream(final SceneAddTaskUI ui, int row, int option) {
        ui.listView.performItemClick(null, row, row);
        Dialog streams = ShadowDialog.getLatestDialog();
        ListView streamList = (ListView) ((ViewGroup) streams.findViewById(android.R.id.content)).getChildAt(0);
        streamList.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView opts = (ListView) options.findViewById(R.id.sc_opts);
        opts.performItemClick(null, option, option);
        options.findViewById(R.id.sc_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scene list, opened from the main screen's drawer as the user does. */
    static ActivityController<SceneListUI> openFromDrawer() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.layout_scene).performClick();
        return Robolectric.buildActivity(SceneListUI.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void sceneWithTwoDevicesIsCreatedListedAndRuns() throws Exception {
        ActivityController<SceneListUI> lists = openFromDrawer();
        final SceneListUI list = lists.get();
        // 执行记录 stands right of the back arrow, not over it
        assertTrue(list.findViewById(R.id.btn_cancel).getLeft() >= list.findViewById(R.id.iv_left).getRight());
        list.findViewById(R.id.ll_add).performClick();
        final CreateSceneUI create = Robolectric.buildActivity(CreateSceneUI.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> create.boundDevices != null);

        // The name comes from the name screen.
        create.findViewById(R.id.r_input_name).performClick();
        Intent nameIntent = shadowOf(create).getNextStartedActivity();
        final SceneNameUI name = Robolectric.buildActivity(SceneNameUI.class, nameIntent).setup().get();
        name.nameEdit.setText("回家");
        name.findViewById(R.id.btn_next).performClick();
        waitFor(name::isFinishing);
        shadowOf(create).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(name).getResultIntent());

        // Tasks come from the add-task screen: the lamp on, the purifier in sleep mode.
        create.findViewById(R.id.cs_add).performClick();
        Intent taskIntent = shadowOf(create).getNextStartedActivity();
        final SceneAddTaskUI add = Robolectric.buildActivity(SceneAddTaskUI.class, taskIntent).setup().get();
        waitFor(() -> add.adapter.getCount() == 3);
        pickStream(add, 1, 0);
        pickStream(add, 2, 1);
        assertEquals(2, add.selectedItems.size());
        add.findViewById(R.id.sat_sure).performClick();
        Intent picked = shadowOf(add).getResultIntent();
        shadowOf(create).receiveResult(taskIntent, Activity.RESULT_OK, picked);

        create.findViewById(R.id.btn_next).performClick();
        waitFor(create::isFinishing);
        JSONArray scenes = server.store().list("scenes");
        assertEquals(1, scenes.length());
        assertEquals("回家", scenes.getJSONObject(0).getString("name"));
        assertEquals(2, scenes.getJSONObject(0).getJSONArray("items").length());

        // Back on the list: listed, opened and run.
        lists.pause().resume();
        waitFor(() -> list.adapter.getCount() == 1 && list.sceneListView.getChildCount() == 1);
        // each device's icon shows, side by side
        ViewGroup icons = (ViewGroup) list.sceneListView.getChildAt(0).findViewById(R.id.l_container);
        assertTrue(icons.getChildAt(1).getWidth() > 0 && icons.getChildAt(1).getLeft() >= icons.getChildAt(0).getRight());
        View row = list.adapter.getView(0, null, list.sceneListView);
        row.findViewById(R.id.sli_model).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        ActivityController<SceneDeviceDetailUI> shown = Robolectric.buildActivity(SceneDeviceDetailUI.class, detailIntent).setup();
        final SceneDeviceDetailUI detail = shown.get();
        waitFor(() -> detail.detailAdapter.getCount() == 2);
        assertTrue(detail.findViewById(R.id.btn_cancel).getLeft() >= detail.findViewById(R.id.iv_left).getRight());
        detail.findViewById(R.id.sdd_execute).performClick();
        waitFor(() -> server.store().list("scene_records").length() == 1);
        // the home's lamp card shows the lamp on
        ListView cards = ((PullToRefreshDragListView) Robolectric.buildActivity(MainFragmentActivity.class).setup().get()
                .findViewById(R.id.refresh_drag_list_view)).getRefreshableView();
        // (the cards kept from the last start show first, the fresh answer after)
        waitFor(() -> cards.getChildCount() >= 2
                && "在线  已开启".equals(((TextView) cards.getChildAt(0).findViewById(R.id.tv_card_state)).getText().toString()));
        assertEquals("2", DeviceTestSupport.stream("1002", "mode"));

        // In edit mode each task tapped and confirmed is deleted at once: both go.
        detail.findViewById(R.id.btn_cancel).performClick();
        ListView tasks = (ListView) detail.findViewById(R.id.scene_list);
        for (int left = 1; left >= 0; left--) {
            tasks.performItemClick(null, 0, 0);
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            final int n = left;
            waitFor(() -> tasks.getAdapter().getCount() == n);
        }
        assertEquals(0, server.store().list("scenes").getJSONObject(0).getJSONArray("items").length());
        // left, so that the run's status poll (not ended while editing) stops with this test
        shown.pause().stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sceneWithoutNameOrTaskIsRefused() throws Exception {
        final CreateSceneUI create = Robolectric.buildActivity(CreateSceneUI.class).setup().get();
        waitFor(() -> create.boundDevices != null);

        create.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.r_input_name).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("rename", "离家离家离家离家离家离家离家离家离家离家"));
        // a name of 20 stands clear of its label
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) create.findViewById(R.id.r_input_name)).getChildAt(0).getRight() <= create.findViewById(R.id.s_model_name).getLeft());
        create.findViewById(R.id.btn_next).performClick();
        assertEquals("请添加任务", ShadowToast.getTextOfLatestToast());

        // A scene may not end on a delay.
        List<SceneItemModel> items = new ArrayList<SceneItemModel>();
        SceneItemModel delay = new SceneItemModel();
        delay.setDevice_type("time");
        delay.setDelay("1800");
        items.add(delay);
        create.findViewById(R.id.cs_add).performClick();
        Intent tasks = shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(tasks, Activity.RESULT_OK, new Intent().putExtra("data", (Serializable) items));
        create.findViewById(R.id.btn_next).performClick();
        assertEquals("时间不能设置成最后一个任务", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertEquals(0, server.store().list("scenes").length());
        assertTrue(!create.isFinishing());
        assertNotNull(create.findViewById(R.id.cs_device));
    }

    /** A scene named and given the lamp's first task from the drawer's list, saved, then opened from that list. */
    private ActivityController<SceneDeviceDetailUI> savedWithOneTaskAndOpened(String name) throws Exception {
        ActivityController<SceneListUI> lists = openFromDrawer();
        final SceneListUI list = lists.get();
        final CreateSceneUI create = createNamed(list, name);
        addTask(create, 1, 0);
        create.findViewById(R.id.btn_next).performClick();
        waitFor(create::isFinishing);
        lists.pause().resume();
        waitFor(() -> list.adapter.getCount() == 1);
        list.adapter.getView(0, null, list.sceneListView).findViewById(R.id.sli_model).performClick();
        ActivityController<SceneDeviceDetailUI> shown = Robolectric.buildActivity(SceneDeviceDetailUI.class,
                shadowOf(list).getNextStartedActivity()).setup();
        waitFor(() -> shown.get().detailAdapter.getCount() == 1);
        return shown;
    }

    @Test
    public void aTaskAndANameGivenInEditModeAreNotShownAfterLeavingWithTheBackArrowUnsaved() throws Exception {
        final SceneDeviceDetailUI detail = savedWithOneTaskAndOpened("osa离家").get();

        // 编辑: the purifier's task is added, then the back arrow leaves edit mode without 保存
        detail.findViewById(R.id.btn_cancel).performClick();
        detail.findViewById(R.id.scene_add).performClick();
        Intent taskIntent = shadowOf(detail).getNextStartedActivity();
        final SceneAddTaskUI add = Robolectric.buildActivity(SceneAddTaskUI.class, taskIntent).setup().get();
        waitFor(() -> add.adapter.getCount() == 3);
        pickStream(add, 2, 1);
        add.findViewById(R.id.sat_sure).performClick();
        shadowOf(detail).receiveResult(taskIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(2, ((ListView) detail.findViewById(R.id.scene_list)).getAdapter().getCount());
        // and the name screen gives a new name
        detail.findViewById(R.id.r_input_name).performClick();
        Intent nameIntent = shadowOf(detail).getNextStartedActivity();
        final SceneNameUI name = Robolectric.buildActivity(SceneNameUI.class, nameIntent).setup().get();
        name.nameEdit.setText("osa改名");
        name.findViewById(R.id.btn_next).performClick();
        waitFor(name::isFinishing);
        shadowOf(detail).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        detail.findViewById(R.id.iv_left).performClick();

        // the scene's tasks and name shown are the saved ones only
        waitFor(() -> detail.detailAdapter.getCount() == 1);
        assertEquals(1, server.store().list("scenes").getJSONObject(0).getJSONArray("items").length());
        assertEquals("osa离家", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // and the big name header is shown again
        assertEquals(View.VISIBLE, detail.findViewById(R.id.big_title).getVisibility());
    }

    @Test
    public void aRunLeftUnderWayShowsItsEndWhenTheUserComesBack() throws Exception {
        ActivityController<SceneDeviceDetailUI> shown = savedWithOneTaskAndOpened("rlu开灯");
        final SceneDeviceDetailUI detail = shown.get();

        // 执行场景: the first status read shows the run under way (the stand-in ends it on that read)
        detail.findViewById(R.id.sdd_execute).performClick();
        waitFor(() -> detail.editButton.getVisibility() == View.GONE);
        assertEquals("执行中", detail.statusView.getText().toString());
        // Home, and back to the scene before its next poll
        shown.pause().stop();
        shown.restart().start().resume();
        waitFor(() -> "已完成".equals(detail.statusView.getText().toString()));
        assertEquals("执行场景", detail.executeButton.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeletedSceneLeavesTheListAndItsRunIsInTheRecord() throws Exception {
        ActivityController<SceneDeviceDetailUI> shown = savedWithOneTaskAndOpened("drc回家回家回家回家回家回家回家回家回");
        final SceneDeviceDetailUI detail = shown.get();
        // its name in the title stays in one line clear of the back arrow and 编辑
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        assertTrue(title.getLineCount() == 1 && title.getLeft() >= detail.findViewById(R.id.iv_left).getRight() && title.getRight() <= detail.findViewById(R.id.btn_cancel).getLeft());
        detail.findViewById(R.id.sdd_execute).performClick();
        waitFor(() -> server.store().list("scene_records").length() == 1);
        final SceneListUI again = openFromDrawer().get();
        waitFor(() -> again.sceneListView.getChildCount() == 1);
        // its row in the list holds a name of 20 in one line, clear of the row's device icons under it
        assertEquals(1, ((TextView) again.sceneListView.getChildAt(0).findViewById(R.id.sc_item_name)).getLineCount());
        // 编辑, 删除场景, confirmed: the page closes and the list shows no scene
        detail.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) detail.findViewById(R.id.r_input_name)).getChildAt(0).getRight() <= detail.findViewById(R.id.s_model_name).getLeft());
        detail.findViewById(R.id.sdd_delete).performClick();
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        waitFor(detail::isFinishing);
        // the page closed is stopped, and its run's status poll with it
        shown.pause().stop();
        final SceneListUI list = openFromDrawer().get();
        waitFor(() -> list.emptyView.getVisibility() == View.VISIBLE);
        // 执行记录 lists the run
        list.findViewById(R.id.btn_cancel).performClick();
        final SceneRecordUI record = Robolectric.buildActivity(SceneRecordUI.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> record.adapter.getCount() == 1);
        waitFor(() -> record.listView.getChildCount() > 1);
        View row = record.listView.getChildAt(0);
        // its 加载更多 below is a full tap target
        assertEquals(48, record.loadMoreView.getHeight());
        assertEquals("drc回家回家回家回家回家回家回家回家回", ((TextView) row.findViewById(R.id.sri_name)).getText().toString());
        // a name of 20 stops short of the run's status
        assertTrue(row.findViewById(R.id.sri_name).getRight() <= row.findViewById(R.id.sri_status).getLeft());
        // in one line, so the run's time below it still shows in the row
        assertEquals(1, ((TextView) row.findViewById(R.id.sri_name)).getLineCount());
        // and a short one stands at the row's left, over its time
        assertTrue(((RelativeLayout.LayoutParams) row.findViewById(R.id.sri_name).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
    }

    /** The list's add button, then a name from the name screen. */
    static CreateSceneUI createNamed(SceneListUI list, String name) throws Exception {
        list.findViewById(R.id.ll_add).performClick();
        final CreateSceneUI create = Robolectric.buildActivity(CreateSceneUI.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> create.boundDevices != null);
        create.findViewById(R.id.r_input_name).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("rename", name));
        return create;
    }

    /** On the create screen: the add-task screen's device row with its first stream at option. */
    static void addTask(CreateSceneUI create, int row, int option) throws Exception {
        create.findViewById(R.id.cs_add).performClick();
        Intent taskIntent = shadowOf(create).getNextStartedActivity();
        final SceneAddTaskUI add = Robolectric.buildActivity(SceneAddTaskUI.class, taskIntent).setup().get();
        waitFor(() -> add.adapter.getCount() == 3);
        pickStream(add, row, option);
        add.findViewById(R.id.sat_sure).performClick();
        shadowOf(create).receiveResult(taskIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    @Test
    public void taskAddedAfterReorderingIsSavedToo() throws Exception {
        SceneListUI list = openFromDrawer().get();
        final CreateSceneUI create = createNamed(list, "流规拖动");
        addTask(create, 1, 0);
        addTask(create, 2, 1);
        // the purifier's task dragged above the lamp's
        CreateView tasks = (CreateView) create.findViewById(R.id.cs_device);
        shadowOf(Looper.getMainLooper()).idle();
        tasks.getOnItemLongClickListener().onItemLongClick(tasks, tasks.getChildAt(1), 1, 1);
        int y = tasks.getChildAt(0).getTop() + tasks.getChildAt(0).getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        tasks.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        tasks.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
        // then a third task: the lamp off
        addTask(create, 1, 1);
        assertEquals(3, tasks.getAdapter().getCount());

        create.findViewById(R.id.btn_next).performClick();
        waitFor(create::isFinishing);
        JSONArray items = server.store().list("scenes").getJSONObject(0).getJSONArray("items");
        assertEquals(3, items.length());
        assertEquals("1002", items.getJSONObject(0).getString("feed_id"));
        assertEquals("0", items.getJSONObject(2).getJSONArray("streams").getJSONObject(0).getString("current_value"));
    }

    @Test
    public void aTaskDeleteAnsweredAfterAnotherDeleteRemovesItsOwnTask() throws Exception {
        ActivityController<SceneListUI> lists = openFromDrawer();
        final SceneListUI list = lists.get();
        final CreateSceneUI create = createNamed(list, "dla三任务");
        // the lamp on, the purifier's mode, the lamp off
        addTask(create, 1, 0);
        addTask(create, 2, 1);
        addTask(create, 1, 1);
        create.findViewById(R.id.btn_next).performClick();
        waitFor(create::isFinishing);
        lists.pause().resume();
        waitFor(() -> list.adapter.getCount() == 1);
        list.adapter.getView(0, null, list.sceneListView).findViewById(R.id.sli_model).performClick();
        final SceneDeviceDetailUI detail = Robolectric.buildActivity(SceneDeviceDetailUI.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> detail.detailAdapter.getCount() == 3);

        // the purifier's task is deleted and its answer held; meanwhile the first task is deleted and answered
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        final java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        server.on("/c/service/delScene", request -> {
            if (asked.incrementAndGet() == 1) {
                release.await(20, java.util.concurrent.TimeUnit.SECONDS);
            }
            return com.jd.smart.stub.Reply.ok("");
        });
        try {
            detail.findViewById(R.id.btn_cancel).performClick();
            final ListView tasks = (ListView) detail.findViewById(R.id.scene_list);
            tasks.performItemClick(null, 1, 1);
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            waitFor(() -> asked.get() == 1);
            tasks.performItemClick(null, 0, 0);
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            waitFor(() -> tasks.getAdapter().getCount() == 2);
            release.countDown();
            waitFor(() -> tasks.getAdapter().getCount() == 1);
            // the lamp's second task is left, not the purifier's
            assertEquals("台灯", ((TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.sdi_detail_name)).getText().toString());
        } finally {
            release.countDown();
            new com.jd.smart.stub.AutomationRoutes().register(server);
        }
    }

    @Test
    public void aStreamPickedAgainForTheSameDeviceKeepsOnlyTheValuePickedLast() throws Exception {
        SceneListUI list = openFromDrawer().get();
        final CreateSceneUI create = createNamed(list, "rpa关灯");
        // on the add-task screen the lamp is set on, then, picked again, off
        create.findViewById(R.id.cs_add).performClick();
        Intent taskIntent = shadowOf(create).getNextStartedActivity();
        final SceneAddTaskUI add = Robolectric.buildActivity(SceneAddTaskUI.class, taskIntent).setup().get();
        waitFor(() -> add.adapter.getCount() == 3);
        pickStream(add, 1, 0);
        pickStream(add, 1, 1);
        add.findViewById(R.id.sat_sure).performClick();
        shadowOf(create).receiveResult(taskIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        CreateView tasks = (CreateView) create.findViewById(R.id.cs_device);
        String shown = ((TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.sdi_detail_parameters)).getText().toString();
        assertTrue(shown, !shown.contains("/"));
        // a long device name or state stops short of the row's arrow
        for (int id : new int[] {R.id.sdi_detail_name, R.id.sdi_detail_parameters})
            assertEquals(R.id.sdi_goto, ((RelativeLayout.LayoutParams) tasks.getAdapter().getView(0, null, tasks).findViewById(id).getLayoutParams()).getRules()[RelativeLayout.LEFT_OF]);

        create.findViewById(R.id.btn_next).performClick();
        waitFor(create::isFinishing);
        JSONArray streams = server.store().list("scenes").getJSONObject(0).getJSONArray("items").getJSONObject(0).getJSONArray("streams");
        assertEquals(1, streams.length());
        assertEquals("0", streams.getJSONObject(0).getString("current_value"));
    }

    @Test
    public void aSceneOfManyDevicesKeepsItsIconsClearOfItsDeviceCount() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 8; i++) {
            items.put(new org.json.JSONObject().put("feed_id", "1002"));
        }
        synchronized (server.store()) {
            server.store().list("scenes").put(new org.json.JSONObject().put("id", "1").put("name", "回家").put("items", items));
        }
        final SceneListUI list = openFromDrawer().get();
        waitFor(() -> list.sceneListView.getChildCount() == 1);
        View row = list.sceneListView.getChildAt(0);
        assertTrue(row.findViewById(R.id.l_container).getRight() <= row.findViewById(R.id.sc_item_num).getLeft());
    }
}
