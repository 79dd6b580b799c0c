package com.jd.smart.activity.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.scene.util.SceneRecordModel;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Execution record of the user's scenes, newest first, a page at a time: the footer loads the
 * next page.
 */
public class SceneRecordUI extends JDBaseActivity implements View.OnClickListener {

    List<SceneRecordModel> records = new ArrayList<SceneRecordModel>();
    int pageIndex = 1;
    RecordAdapter adapter;
    View loadMoreView;
    View emptyView;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_record);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("执行记录");
        listView = (ListView) findViewById(R.id.sr_list);
        emptyView = findViewById(R.id.sr_empty);
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.scene_record_more, null);
        loadMoreView.setOnClickListener(this);
        listView.addFooterView(loadMoreView);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        loadRecords();
    }

    void loadRecords() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", "20");
        HttpUtils.post("https://gateway.example/c/service/listSceneRecord", HttpUtils.buildEntity(map),
                new SceneRecordHandler(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        } else if (v == loadMoreView) {
            loadRecords();
        }
    }

    class RecordAdapter extends ModelListAdapter<SceneRecordModel> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SceneRecordUI.this).inflate(R.layout.scene_record_item, parent, false);
            }
            SceneRecordModel model = getModel(position);
            ((TextView) convertView.findViewById(R.id.sri_name)).setText(model.getScene_name());
            ((TextView) convertView.findViewById(R.id.sri_time)).setText(model.getExecute_time());
            ((TextView) convertView.findViewById(R.id.sri_status)).setText("2".equals(model.getStatus()) ? "执行中" : "5".equals(model.getStatus()) ? "待执行" : "已完成");
            return convertView;
        }
    }
}
