/*
 * Lets the user pick one action from a list passed in as "list" and returns its key as the
 * "content" result. The "content" extra sets the initial selection. Tapping a row replaces it and
 * refreshes the adapter, and confirm returns RESULT_OK with it. Back only finishes without setting
 * a result.
 */
package com.jd.smart.activity.timer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.TimerActionListAdapter;

import java.util.List;
import java.util.Map;

public class TimerActionActivity extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private TimerActionListAdapter adapter;
    private String content;
    private List<Map<String, String>> items;

    /**
     * Returns whatever content holds: the initial extra if no row was tapped, which may be null.
     */
    private void returnContent() {
        Intent i = new Intent();
        i.putExtra("content", content);
        setResult(RESULT_OK,i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.btn_confirm:
                returnContent();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_action);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("编辑定时操作");
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null){
            content = intent.getStringExtra("content");
            // Unchecked cast; each map is expected to hold the action key.
            items = (List<Map<String, String>>) intent.getSerializableExtra("list");
        }

        listView = (ListView) findViewById(R.id.list_view);

        adapter = new TimerActionListAdapter(activity, items);
        adapter.setSelectedKey(content);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // items is null when the intent had no "list" extra, and taps are then ignored.
        if (items == null){
            return;
        }
        Map<String, String> map = items.get(position);
        // Keeps the last key iterated. For a one-entry map that is its only key, but for larger
        // maps it depends on the map's iteration order.
        for(Map.Entry<String, String> entry : map.entrySet()){
            content = entry.getKey();
        }
        adapter.setSelectedKey(content);
        adapter.notifyDataSetChanged();

    }
}
