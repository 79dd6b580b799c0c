/*
 * Screen for building a new scene from a name and an ordered list of tasks, each either a timed
 * delay or a device with stream values. The name comes back from SceneNameUI under request 120,
 * and tasks from SceneAddTaskUI under request 121. Tasks collect in sceneItems, which
 * CreateAdapter shows in a CreateView; the adapter also keeps a copy in its own order. On save,
 * the list is checked, turned into JSON and posted with CreateSceneHandler. A device-list request
 * is sent on create, and tasks can be added only while boundDevices is non-null.
 */
package com.jd.smart.activity.scene;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.scene.util.CreateAdapter;
import com.jd.smart.activity.scene.util.CreateView;
import com.jd.smart.activity.scene.util.SceneItemModel;
import com.jd.smart.activity.scene.util.SlideView;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.device_connection.DeviceConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateSceneUI extends com.jd.smart.JDBaseActivity implements View.OnClickListener{

    private TextView nameText;
    private CreateAdapter adapter;
    private CreateView deviceView;
    /**
     * Created in onCreate and set to null in onDestroy; its order is the order sent to the server.
     */
    private List<SceneItemModel>  sceneItems;
    private Button nextButton;
    /**
     * True when the last task is a "time" delay, which makes the save refuse the scene.
     */
    private boolean lastIsTimeTask;
    public class SlideViewHolder{
        public SlideView slideView;
    }
    /**
     * While true, the save is refused with the same prompt as for an empty task list.
     */
    private boolean  addTaskRequired;
    /**
     * While null, the add button shows a bind-device prompt instead of opening the task picker.
     */
    List<DeviceConnect> boundDevices = null;
    private ImageView addButton;

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        // Both divider lines stay hidden until the first tasks come back from the task picker.
        findViewById(R.id.cs_line1).setVisibility(View.GONE);
        findViewById(R.id.cs_line2).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("新建场景");
        nextButton=(Button)findViewById(R.id.btn_next);
        nextButton.setText("保存");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setTextColor(Color.parseColor("#ff3f5f"));
        nextButton.setOnClickListener(this);
        findViewById(R.id.r_input_name).setOnClickListener(this);
        nameText = (TextView)findViewById(R.id.s_model_name);
        addButton = (ImageView)findViewById(R.id.cs_add);
        addButton.setOnClickListener(this);
        deviceView = (CreateView) findViewById(R.id.cs_device);
        adapter = new CreateAdapter(this);
        deviceView.setAdapter(adapter);
    }
    private void loadDeviceList() {
        Map<String, String> map = new HashMap<String, String>();
        // The device-list request sends this single form field; its reply goes to
        // SceneInfoHandler, which receives this activity.
        map.put("part", "response");
        HttpUtils.post(ApiUrls.iftttDeviceListUrl, HttpUtils.buildParams(map), new SceneInfoHandler(this));
    }

    /**
     * Builds {"name": trimmed name, "items": [...]} from sceneItems in order. A "time" task
     * becomes {device_type, delay}; any other becomes {device_type, feed_id, streams}, with one
     * {stream_id, current_value} per stream. For example, a time task and then a device task give
     * [{"device_type":"time","delay":d}, {"device_type":t,"feed_id":f,"streams":[...]}].
     */
    private void createScene(){
        Map<String,Object> map = new HashMap<String, Object>();

        map.put("name", nameText.getText().toString().trim());
        List<JSONObject> objects = new ArrayList<JSONObject>();
        for(int n = 0 ; n < sceneItems.size() ; n ++){
             Map<String,Object> taskMap = new HashMap<String, Object>();
            taskMap.put("device_type",sceneItems.get(n).getDevice_type());
            if(sceneItems.get(n).getDevice_type().equals("time")){
                taskMap.put("delay",sceneItems.get(n).getDelay());
                objects.add(new JSONObject(taskMap));
            }else {
                List<JSONObject> json = new ArrayList<JSONObject>();
                taskMap.put("feed_id", sceneItems.get(n).getFeed_id());
                for (int i = 0; i < sceneItems.get(n).getStreams().size(); i++) {
                    Map<String, Object> streamMap = new HashMap<String, Object>();
                    streamMap.put("stream_id", sceneItems.get(n).getStreams().get(i).getStream_id());
                    streamMap.put("current_value", sceneItems.get(n).getStreams().get(i).getCurrent_value());
                    json.add(new JSONObject(streamMap));
                }
                taskMap.put("streams", new JSONArray(json));
                objects.add(new JSONObject(taskMap));
            }

        }
        map.put("items",new JSONArray(objects));
        // The body is built with buildEntity, unlike the form params built by buildParams for the
        // device list.
        HttpUtils.post("https://gateway.example/c/service/createScene", HttpUtils.buildEntity(map), new CreateSceneHandler(this));


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked; whether a returned Intent and its "data" extra are present
        // decides what happens.
        switch (requestCode){
            case 120://名称设置
                if(data != null) {
                    String name = data.getStringExtra("rename");
                    nameText.setText(name);
                }
                break;
            case 121://任务添加结果
                // A returned Intent without a "data" extra clears all tasks and resets the
                // adapter's list and its copy; a null Intent leaves everything as it was.
                if(data != null && data.getSerializableExtra("data") == null) {
                    sceneItems.clear();
                    adapter.setList(sceneItems);
                    adapter.copyList();
                    adapter.notifyDataSetChanged();
                }else if(data != null && data.getSerializableExtra("data")!=null) {
                    List<SceneItemModel> item = (List<SceneItemModel>) data.getSerializableExtra("data");
                    // New tasks are appended, so each return from the picker adds to the tasks
                    // already chosen.
                    sceneItems.addAll(item);
                    if(!sceneItems.isEmpty()){
                        findViewById(R.id.cs_line1).setVisibility(View.VISIBLE);
                        findViewById(R.id.cs_line2).setVisibility(View.VISIBLE);
                        lastIsTimeTask = (sceneItems.size() != 0) && sceneItems.get(sceneItems.size()-1).getDevice_type().equals("time");
                    }

                    adapter.setList(sceneItems);
                    // An earlier drag left its order in the adapter's copy (getfinishlist), which the save
                    // sends, so the copy takes the new tasks too.
                    adapter.copyList();
                    adapter.notifyDataSetChanged();
                }

                break;
        }

        // Called after the scene's own handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.r_input_name:
                Intent intent = new Intent(CreateSceneUI.this,SceneNameUI.class);
                // The current name is passed only when it is not blank after trimming.
                if(!nameText.getText().toString().trim().equals("")) {
                    intent.putExtra("name", nameText.getText().toString().trim());
                }
                startPageForResult(intent, 120);
                break;
            case R.id.cs_add:
                if(boundDevices == null){
                    Toast.makeText(this,"请绑定设备",Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent1 = new Intent(CreateSceneUI.this,SceneAddTaskUI.class);
                    startPageForResult(intent1, 121);
                }
                break;
            case R.id.btn_next:
                // A non-empty adapter copy replaces sceneItems, so the saved order is the one
                // shown after any drag; otherwise the order in which tasks were added is kept.
                if(adapter.getfinishlist()!= null&&!adapter.getfinishlist().isEmpty()) {
                    sceneItems.clear();
                    sceneItems.addAll(adapter.getfinishlist());
                }
                lastIsTimeTask = (sceneItems.size() != 0) && sceneItems.get(sceneItems.size()-1).getDevice_type().equals("time");
                // Checks run in this order and only the first failure is shown. For example, with
                // a name and tasks [device, time], lastIsTimeTask is true, the time-last prompt
                // appears and no request is sent.
                if((nameText.getText().toString().trim()).equals("")){
                    Toast.makeText(CreateSceneUI.this, "请输入场景名称", Toast.LENGTH_SHORT).show();
                    nameText.setFocusable(true);
                }
                else if(sceneItems.size() == 0){
                    Toast.makeText(CreateSceneUI.this, "请添加任务", Toast.LENGTH_SHORT).show();
                }
                else if(addTaskRequired){
                    Toast.makeText(CreateSceneUI.this, "请添加任务", Toast.LENGTH_SHORT).show();
                }
                else if(lastIsTimeTask){
                    Toast.makeText(CreateSceneUI.this, "时间不能设置成最后一个任务", Toast.LENGTH_SHORT).show();
                }
                else{
                    createScene();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_scene);
        // The list is created before initViews and the device request, so results and clicks
        // always find a list to work on.
        sceneItems = new ArrayList<SceneItemModel>();
        initViews();
        loadDeviceList();
    }

    @Override
    protected void onDestroy() {
        sceneItems = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
