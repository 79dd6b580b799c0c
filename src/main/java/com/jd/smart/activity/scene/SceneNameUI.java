package com.jd.smart.activity.scene;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Pattern;

/**
 * Name field for a new or edited scene. The name is checked by the server (for an edited scene
 * together with its id) and handed back to the caller under "rename".
 */
public class SceneNameUI extends JDBaseActivity implements View.OnClickListener {

    /**
     * Chinese characters, digits, letters and underscores, not starting or ending with an
     * underscore.
     */
    final Pattern namePattern = Pattern.compile("^(?!_)[a-zA-Z0-9_\\u4e00-\\u9fa5]+(?<!_)$");
    EditText nameEdit;
    boolean selfChanging;
    int cursorPosition;
    String previousText;
    private String sceneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_name);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("场景名称");
        Button save = (Button) findViewById(R.id.btn_next);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setTextColor(Color.parseColor("#ff3f5f"));
        save.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.scene_name_edit);
        String name = getIntent().getStringExtra("name");
        sceneId = getIntent().getStringExtra("id");
        if (name != null) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        nameEdit.addTextChangedListener(new SceneNameTextWatcher(this));
        new Timer().schedule(new ShowKeyboardTask(this), 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_next:
                String name = nameEdit.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(this, "请输入场景名称", Toast.LENGTH_SHORT).show();
                } else if (!namePattern.matcher(name).matches()) {
                    Toast.makeText(this, "请输入汉字、数字、字母、下划线，不能以下划线开头和结尾", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", name);
                    if (sceneId != null) {
                        map.put("id", sceneId);
                    }
                    HttpUtils.post("https://gateway.example/c/service/checkSceneName",
                            HttpUtils.buildEntity(map), new SceneNameSubmitHandler(this));
                }
                break;
        }
    }

    /**
     * Returns the accepted name to the caller and closes the screen.
     */
    void submitName(String name) {
        Intent data = new Intent();
        data.putExtra("rename", name);
        setResult(RESULT_OK, data);
        finish();
    }
}
