/*
 * Shows one scene's tasks and lets the user view them, edit them (rename, add, save, delete the
 * scene) or run and stop the scene. onCreate reads the "id", "name" and "main" extras, builds the
 * views, then requests the scene detail. Every server call passes this activity to a handler
 * object that receives the response. The field inDisplayMode switches between two layouts: a plain
 * detail list for display, and a drag list in a scroll view for editing. canExecute and a polling
 * Timer track a running scene; onRestart starts polling, and onStop and applyStatus stop it.
 */
package com.jd.smart.activity.scene;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.scene.util.DragListAdapter;
import com.jd.smart.activity.scene.util.DragListView;
import com.jd.smart.activity.scene.util.SceneDetailAdapter;
import com.jd.smart.activity.scene.util.SceneDetailModel;
import com.jd.smart.activity.scene.util.SceneItemModel;
import com.jd.smart.activity.scene.util.SceneStream;
import com.jd.smart.activity.scene.util.SlideView;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.Stream;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SceneDeviceDetailUI extends JDBaseActivity implements View.OnClickListener {

	/**
	 * Tasks being edited. Stays null until tasks are added here, so saveScene treats null as "no
	 * tasks".
	 */
	List<SceneDetailModel> detailModels;
	SceneDetailAdapter detailAdapter;
	ListView detailList;
	DragListAdapter dragAdapter;
	private DragListView sceneDragList;
	ScrollView sceneScrollView; 
	String sceneId;
	TextView modelNameView;
	TextView titleView;
	Button deleteButton;
	Button saveButton;
	RelativeLayout nameInputLayout;
	Button executeButton;
	Button editButton;
	TextView statusView;
	TextView bigTitleView;
	private String sceneName;
	/**
	 * Scratch list that saveScene clears and rebuilds on each save.
	 */
	private List<SceneItemModel> sceneItems;
	View divider1;
	View divider2;
	View divider3;
	/**
	 * Copied from the "main" extra and cleared after applyStatus has used it once.
	 */
	private boolean fromMainEntry;

	/**
	 * Polling timer. It is null whenever no poll is scheduled.
	 */
	Timer timer;

	boolean executeFlag = true;
	ImageView addButton;
	/**
	 * False only after a status of 2. It decides whether the execute button runs the scene or asks
	 * to stop it, and whether onRestart resumes polling.
	 */
	boolean canExecute = true;
	/**
	 * True while the display layout is shown. The left arrow and the edit button flip it.
	 */
	boolean inDisplayMode = true;


	/**
	 * Posts a one-element JSON array, e.g. sceneId "a1" gives [{"id":"a1"}]. position and
	 * fromListUI only go to the handler.
	 */
	final void deleteScene(String sceneId, final int position,
			final boolean fromListUI) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", sceneId);
		JSONObject jo = new JSONObject(map);
		list.add(jo);
		JSONArray jsonArray = new JSONArray(list);
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonArray.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils.post("https://gateway.example/c/service/delScene",
				entity, new DeleteSceneHandler(SceneDeviceDetailUI.this,
						fromListUI, position));
	}

	// 状态 2 为执行中，5 为待执行，其余视为已完成
	void applyStatus(String status, TextView btn) {
		// While the edit scroll view is shown, any status is ignored and only the save button
		// stays visible, so a status update does not swap the edit buttons back.
		if (sceneScrollView.isShown()) {
			editButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
		} else {
			// A null or empty status leaves the views as they are. A non-numeric one makes
			// parseInt throw NumberFormatException.
			if (status == null || status.equals(""))
				return;
			switch (Integer.parseInt(status)) {
				case 2:
					canExecute = false;
					statusView.setText("执行中");
					btn.setText("停止执行");
					editButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.GONE);

					// When opened from the main entry and the scene is already running, one
					// execute request is sent. The flag is then cleared so later status updates do
					// not send it again.
					if (fromMainEntry) {
						executeFlag = false;
						executeScene();
						fromMainEntry = false;
					}
					break;
				case 5:
					canExecute = true;
					statusView.setText("待执行");
					btn.setText("执行场景");
					editButton.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.GONE);
					// Status 5 and the default case both cancel polling because the scene is no
					// longer running. A cancelled Timer cannot be scheduled again, so onRestart
					// builds a new one.
					if (timer != null)
						timer.cancel();
					break;
				default:
					canExecute = true;
					statusView.setText("已完成");
					btn.setText("执行场景");
					editButton.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.GONE);
					if (timer != null)
						timer.cancel();
					break;
			}
		}
		
	}

	/**
	 * Looks up the views and sets the display-mode starting state: header bar and subtitle hidden,
	 * edit visible, save and delete hidden.
	 */
	private void initViews() {
		this.findViewById(R.id.iv_left).setOnClickListener(this);
		bigTitleView = (TextView) findViewById(R.id.big_title);
		statusView = (TextView) findViewById(R.id.sub_title);
		LinearLayout headerBar = (LinearLayout) findViewById(R.id.d_title);
		headerBar.setVisibility(View.GONE);
		statusView.setVisibility(View.GONE);
		if (sceneName != null)
			bigTitleView.setText(sceneName);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(sceneName);
		editButton = (Button) findViewById(R.id.btn_cancel);
		editButton.setText("编辑");
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btn_next);
		saveButton.setText("保存");
		saveButton.setTextColor(Color.parseColor("#ff3f5f"));
		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener(this);
		divider1 = (View) findViewById(R.id.sdd_line1);
		divider2 = (View) findViewById(R.id.sdd_line2);
		divider3 = (View) findViewById(R.id.sdd_line3);
		detailList = (ListView) findViewById(R.id.scene_detail_list);
		detailAdapter = new SceneDetailAdapter(this);
		detailList.setAdapter(detailAdapter);
		sceneScrollView = (ScrollView) findViewById(R.id.scene_scrollview);
		sceneDragList = (DragListView) findViewById(R.id.scene_list);

		nameInputLayout = (RelativeLayout) findViewById(R.id.r_input_name);
		nameInputLayout.setOnClickListener(this);
		modelNameView = (TextView) findViewById(R.id.s_model_name);
		modelNameView.setText(sceneName);

		dragAdapter = new DragListAdapter(this);
		// The drag adapter wraps the same detailAdapter that feeds the display list, so both lists
		// draw from one adapter.
		dragAdapter.setAdapter(detailAdapter);
		sceneDragList.setAdapter(dragAdapter);
		deleteButton = (Button) findViewById(R.id.sdd_delete);
		deleteButton.setOnClickListener(this);
		deleteButton.setVisibility(View.GONE);
		executeButton = (Button) findViewById(R.id.sdd_execute);
		executeButton.setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.scene_add);
		addButton.setOnClickListener(this);

	}

	/**
	 * The body is buildEntity of {"id": sceneId}, and SceneExecuteHandler receives the response.
	 */
	private void executeScene() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", sceneId);
		HttpUtils.post("https://gateway.example/c/service/executeScene",
				HttpUtils.buildEntity(map), new SceneExecuteHandler(this));
	}

	/**
	 * Same body as executeScene, but SceneStatusHandler receives the response.
	 */
	final void stopScene() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", sceneId);
		HttpUtils.post("https://gateway.example/c/service/stopScene",
				HttpUtils.buildEntity(map), new SceneStatusHandler(this));
	}

	/**
	 * 场景中的设备详情
	 */
	final void loadDetail() {
		// Called from onCreate and again when back leaves edit mode, so the server's copy replaces
		// unsaved edits.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", sceneId);
		HttpUtils.post("https://gateway.example/c/service/getSceneDetail",
				HttpUtils.buildEntity(map), new SceneDetailHandler(SceneDeviceDetailUI.this));
	}

	/**
	 * One-button dialog. Confirming only dismisses it. saveScene shows it when there are no tasks.
	 */
	public void showAddTaskPrompt() {
		final PromptDialog dialog = new PromptDialog(SceneDeviceDetailUI.this,
				R.style.jdPromptDialog);
		dialog.title = "请添加任务。";
		dialog.confirmText = "确定";
		dialog.show();
		dialog.setCancelVisibility(View.GONE);
		dialog.setConfirmListener(new DismissDialogListener(this, dialog));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_device_detail);
		// The launching intent must carry extras, otherwise getExtras() returns null and this line
		// throws.
		sceneId = getIntent().getExtras().getString("id");
		sceneName = getIntent().getExtras().getString("name");
		sceneItems = new ArrayList<SceneItemModel>();
		// The flag is copied only when true, so a missing or false "main" leaves the default
		// false.
		if (getIntent().getExtras().getBoolean("main"))
			fromMainEntry = getIntent().getExtras().getBoolean("main");
		initViews();
		loadDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any non-null data from the rename page (120) or the
		// add-task page (122) is applied.
		switch (requestCode) {
			case 120:
				if (data != null) {
					// The new name goes to the edit field, the field and the title, but not to
					// bigTitleView. Backing out of edit mode therefore restores the earlier name
					// from bigTitleView.
					String newName = data.getStringExtra("rename");
					modelNameView.setText(newName);
					sceneName = newName;
					titleView.setText(newName);
				}
				break;
			case 122:
				if (data != null && data.getSerializableExtra("data") != null) {
					List<SceneItemModel> adding = (List<SceneItemModel>) data
							.getSerializableExtra("data");
					if ((adding == null && !adding.isEmpty())) {
						return;
					}
					// Each returned item becomes a SceneDetailModel. The item's name becomes
					// device_name, and each Stream maps stream_name to stream_name_zh and
					// master_flag to current_value_zh. Streams are set only when the list is
					// non-empty.
					for (int i = 0; i < adding.size(); i++) {
						SceneDetailModel m = new SceneDetailModel();
						
						m.setDelay(adding.get(i).getDelay());
						m.setDevice_type(adding.get(i).getDevice_type());
						m.setDevice_name(adding.get(i).getName());
						
						m.setFeed_id(adding.get(i).getFeed_id());
						m.setImages(adding.get(i).getImage());
						List<Stream> temp = adding.get(i).getStreams();
						List<SceneStream> mStream = new ArrayList<SceneStream>();
						if (temp != null && !temp.isEmpty()) {
							for (int j = 0; j < temp.size(); j++) {
								SceneStream s = new SceneStream();
								s.setStream_name_zh(temp.get(j).getStream_name());
								s.setCurrent_value_zh(temp.get(j)
										.getMaster_flag());
								s.setCurrent_value(temp.get(j)
										.getCurrent_value());
								s.setStream_id(temp.get(j).getStream_id());
								mStream.add(s);
							}
							m.setStreams(mStream);
						}
						// New tasks are appended after any existing ones.
						if (detailModels == null)
							detailModels = new ArrayList<SceneDetailModel>();
						detailModels.add(m);
					}
					// The combined list goes to the drag adapter so the edit list shows the added
					// tasks.
					dragAdapter.setList(detailModels);
					dragAdapter.notifyDataSetChanged();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class SlideHolder {
		public SlideView slideView;

	}

	/**
	 * Builds the update body in two passes: first detail models become SceneItemModels, then those
	 * become JSON. For example, a time task with delay 30 gives {"device_type":"time","delay":30}.
	 * A device task gives device_type, feed_id and a streams array of {stream_id, stream_name,
	 * current_value}. Existing ids are included in both. The whole body is {"id", "name",
	 * "items"}.
	 */
	private void saveScene(String sceneName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sceneId);
		map.put("name", sceneName);
		// Only null triggers the add-task prompt. An empty list still posts with an empty items
		// array.
		List<SceneDetailModel> task = detailModels;
		sceneItems.clear();
		if (task == null) {
			showAddTaskPrompt();
		} else {
			for (int i = 0; i < task.size(); i++) {
				SceneItemModel sceneItem = new SceneItemModel();
				sceneItem.setDevice_type(task.get(i).getType());
				sceneItem.setFeed_id(task.get(i).getFeed_id());
				sceneItem.setDelay(task.get(i).getDelay());
				List<Stream> mStream = new ArrayList<Stream>();
				// Only tasks that already have an id carry it, so newly added tasks go up without
				// one.
				if (task.get(i).getId() != null)
					sceneItem.setId(task.get(i).getId());
				if (task.get(i).getStreams() != null) {
					for (int j = 0; j < task.get(i).getStreams().size(); j++) {
						Stream stream = new Stream();
						stream.setStream_name(task.get(i).getStreams().get(j)
								.getStream_name_zh());
						stream.setCurrent_value(task.get(i).getStreams()
								.get(j).getCurrent_value());
						stream.setStream_id(task.get(i).getStreams().get(j)
								.getStream_id());
						mStream.add(stream);
					}
					sceneItem.setStreams(mStream);
				}
				sceneItems.add(sceneItem);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < sceneItems.size(); i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("device_type", sceneItems.get(i).getDevice_type());
				if (sceneItems.get(i).getId() != null)
					m.put("id", sceneItems.get(i).getId());
				// device_type must be non-null here. "time" tasks send only their delay and no
				// feed or streams.
				if (sceneItems.get(i).getDevice_type().equals("time")) {
					m.put("delay", sceneItems.get(i).getDelay());
					list.add(new JSONObject(m));

				} else {
					List<JSONObject> streams = new ArrayList<JSONObject>();
					m.put("feed_id", sceneItems.get(i).getFeed_id());
					// Non-time items must have streams set, because size() is called on them.
					for (int j = 0; j < sceneItems.get(i).getStreams().size(); j++) {
						Map<String, Object> stream_m = new HashMap<String, Object>();
						stream_m.put("stream_id", sceneItems.get(i).getStreams()
								.get(j).getStream_id());
						stream_m.put("stream_name", sceneItems.get(i).getStreams()
								.get(j).getStream_name());
						stream_m.put(
								"current_value",
								sceneItems.get(i).getStreams().get(j)
										.getCurrent_value());
						JSONObject js = new JSONObject(stream_m);

						streams.add(js);

					}
					m.put("streams", new JSONArray(streams));
					list.add(new JSONObject(m));

				}
			}

			map.put("items", new JSONArray(list));

			// SceneEditHandler is given the name that was sent, so it has the saved name when the
			// reply arrives.
			HttpUtils.post("https://gateway.example/c/service/updateScene",
					HttpUtils.buildEntity(map), new SceneEditHandler(
							SceneDeviceDetailUI.this, sceneName));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				// Leaving edit mode with the back arrow restores the display layout without
				// saving, and the saved name and tasks come back in place of the unsaved edits. Only
				// from display mode does back close the screen.
				if (!inDisplayMode) {
					inDisplayMode = true;
					editButton.setText("编辑");
					// bigTitleView still shows the last displayed name, which undoes an unsaved
					// rename.
					sceneName = bigTitleView.getText().toString();
					modelNameView.setText(sceneName);
					titleView.setText(sceneName);
					editButton.setVisibility(View.VISIBLE);
					executeButton.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					bigTitleView.setVisibility(View.VISIBLE);
					detailList.setVisibility(View.VISIBLE);
					divider1.setVisibility(View.VISIBLE);
					divider2.setVisibility(View.VISIBLE);
					divider3.setVisibility(View.VISIBLE);
					sceneScrollView.setVisibility(View.GONE);
					nameInputLayout.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.GONE);
					// Reloads from the server to drop edits made to the task list.
					loadDetail();
				} else {
					finish();
				}
				break;
			case R.id.r_input_name:
				Intent intent = new Intent(this, SceneNameUI.class);
				intent.putExtra("name", sceneName);
				intent.putExtra("id", sceneId);

				// Request code 120 matches the rename branch of onActivityResult.
				startPageForResult(intent, 120);
				break;
			// The same button enters edit mode from display mode. From edit mode it returns to
			// display only if the name field is not blank.
			case R.id.btn_cancel:
				MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|85");
				if (inDisplayMode) {
					inDisplayMode = false;
					titleView.setText("编辑场景");
					editButton.setVisibility(View.GONE);
					executeButton.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					bigTitleView.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
					detailList.setVisibility(View.GONE);
					divider1.setVisibility(View.GONE);
					divider2.setVisibility(View.GONE);
					divider3.setVisibility(View.GONE);
					sceneScrollView.setVisibility(View.VISIBLE);
					nameInputLayout.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					// A blank or whitespace-only name shows a toast and stays in edit mode.
					if (modelNameView.getText().toString().trim().equals("")) {
						Toast.makeText(this, "请输入场景名称", Toast.LENGTH_SHORT)
								.show();
						modelNameView.setFocusable(true);
						return;
					}
					inDisplayMode = true;
					editButton.setText("编辑");
					titleView.setText(sceneName);
					editButton.setVisibility(View.VISIBLE);
					executeButton.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					bigTitleView.setVisibility(View.VISIBLE);
					detailList.setVisibility(View.VISIBLE);
					divider1.setVisibility(View.VISIBLE);
					divider2.setVisibility(View.VISIBLE);
					divider3.setVisibility(View.VISIBLE);
					saveButton.setVisibility(View.GONE);
					sceneScrollView.setVisibility(View.GONE);
					nameInputLayout.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_next:
				// Saves under the current sceneName, which a rename may already have changed.
				saveScene(sceneName);
				break;
			case R.id.scene_add:
				Intent intent2 = new Intent(SceneDeviceDetailUI.this,
						SceneAddTaskUI.class);
				// Request code 122 matches the add-task branch of onActivityResult.
				startPageForResult(intent2, 122);
				break;
			case R.id.sdd_delete:
				// Deleting the scene needs confirmation. Confirm goes to
				// DeleteSceneConfirmListener, and cancel only dismisses.
				final PromptDialog dialog = new PromptDialog(activity, R.style.jdPromptDialog);
				dialog.title = "确认删除整个场景？";
				dialog.show();
				dialog.setCancelVisibility(View.VISIBLE);
				dialog.setConfirmListener(new DeleteSceneConfirmListener(SceneDeviceDetailUI.this, dialog));
				dialog.setCancelListener(new DismissDialogListener(SceneDeviceDetailUI.this, dialog));
				break;
			case R.id.sdd_execute:
				// While the scene is running, the button asks for confirmation and then stops the
				// scene instead of running it again.
				if (canExecute) {
					MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|86");
					executeScene();
				} else {
					final PromptDialog dialog_stop = new PromptDialog(activity,
							R.style.jdPromptDialog);
					dialog_stop.title = "确定停止执行该场景吗？";
					dialog_stop.message = "停止后暂不支持继续执行，只能从头开始";
					dialog_stop.show();
					dialog_stop.setCancelVisibility(View.VISIBLE);
					dialog_stop
							.setConfirmListener(new StopSceneConfirmListener(
									SceneDeviceDetailUI.this, dialog_stop));
					dialog_stop
							.setCancelListener(new DismissDialogListener(
									SceneDeviceDetailUI.this, dialog_stop));
				}
				break;
		}
	}

	
	@Override
	protected void onStop() {
		// Nulling the cancelled timer lets onRestart create a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A run still under way when the screen was left is followed again on return.
		if (!canExecute) {
			// The first poll runs at once, then every 2000 ms.
			timer = new Timer();
			timer.schedule(new ExecutionPollTask(new SceneExecuteHandler(this)), 0, 2000);
		}
	}
}
