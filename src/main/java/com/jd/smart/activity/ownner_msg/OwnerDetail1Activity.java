/*
 * Edits one numeric profile value (height, weight or step goal) and posts it to the profile
 * endpoint. When the "sport" extra equals "sport", onCreate fills options with generated step
 * goals; otherwise it takes them from the "data" extra. initViews only finds the views and wires
 * the clicks. ResumeUiRunnable runs on every resume and can reach the package-visible fields such
 * as options, valueView, promptView and rulerLayout. Submit sends the shown text, tagged with
 * sportIndex, to showToastWithDuration. ProfileSaveCallback then gets the tag and the value, and
 * returnResult is package-visible for it.
 */
package com.jd.smart.activity.ownner_msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.FontLoader;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class OwnerDetail1Activity extends JDBaseActivity implements
        View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView rightIcon;
    private String title;
    private String unit;

    TextView subTitleView;
    TextView valueView;
    int requestCode;
    private TextView typeView;
    TextView promptView;
    private Button submitButton;
    LinearLayout rulerLayout;

    String[] options;
    String currentValue;

    String sportMode = "";
    int sportIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_detail_1);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("sport") != null
                    && getIntent().getExtras().getString("sport")
                    .equals("sport")) {
                sportMode = getIntent().getExtras().getString("sport");
                currentValue = getIntent().getExtras().getString("current");
                unit = getIntent().getExtras().getString("unit");
                title = getIntent().getExtras().getString("name");
                requestCode = getIntent().getExtras().getInt("requestCode");
                // Step goals from 5000 to 31900 in steps of 100: index h holds 100 × (h + 50), so
                // index 0 is 5000 and index 269 is 31900.
                options = new String[270];
                for (int h = 0; h < options.length; h++) {
                    options[h] = 100 * (h + 50) + "";
                }
			} else {
				title = getIntent().getExtras().getString("name");
				options = getIntent().getExtras().getStringArray("data");
				currentValue = getIntent().getExtras().getString("current");
				requestCode = getIntent().getExtras().getInt("requestCode");
				unit = getIntent().getExtras().getString("unit");
			}
        }
        initViews();
    }

    @Override
    protected void onResume() {
        // onResume runs on the main thread, so runOnUiThread runs the runnable at once, before
        // super.onResume.
        runOnUiThread(new ResumeUiRunnable(this));
        super.onResume();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setVisibility(View.GONE);
        titleView.setText(title);
        subTitleView = (TextView) findViewById(R.id.od_sub_title);
        subTitleView.setVisibility(View.GONE);
        valueView = (TextView) findViewById(R.id.od_text);
        valueView.setTypeface(FontLoader.loadFont(this, 0));
        typeView = (TextView) findViewById(R.id.od_type);
        typeView.setText(unit);
        promptView = (TextView) findViewById(R.id.od_prompt);
        rulerLayout = (LinearLayout) findViewById(R.id.l_ruler);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                this.finishWithAnimation();
                break;
            case R.id.submit:
                // The trimmed text on screen is the value sent, and sportIndex picks which field
                // it fills.
                showToastWithDuration(
                        valueView.getText().toString().trim(), sportIndex);
                break;
            default:
                break;
        }
    }

    private void showToastWithDuration(String str, int tag) {
        if (!NetUtils.checkNetWork()) {
            showToast(getString(R.string.warn_no_net_work));
        } else {
            Map<String,String> params = new HashMap<String,String>();
            // Fields that are not being changed are still put into the map, with null values.
            params.put("sex",null);
            params.put("birthday",null);
            params.put("labor_type",null);
            //tag: 1：height，2：weight，3：sport_steps_goal
            switch (tag) {
                case 1:
                    // Height is sent divided by 100, so "175" becomes "1.75".
                    params.put("height",(String.valueOf(Double.parseDouble(str)/100)));
                    params.put("weight",null);
                    params.put("sport_steps_goal",null);
                    break;
                case 2:
                    params.put("height",null);
                    params.put("weight",str);
                    params.put("sport_steps_goal",null);
                    break;
                case 3:
                    params.put("height",null);
                    params.put("weight",null);
                    params.put("sport_steps_goal",str);
                    break;
                // Any other tag sends only the three null fields above.
                default:
                    break;
            }
            String result =HttpUtils.buildParams(params);

            // The callback gets the tag and the unconverted string, so for height it sees "175",
            // not "1.75".
            HttpUtils.post(ApiUrls.addUserDetailUrl,result,new ProfileSaveCallback(this,tag,str));
        }
    }

    void returnResult(String value) {
        Intent intent = new Intent();
        intent.putExtra("data", value);
        // The request code taken from the extras is returned as the result code.
        setResult(requestCode, intent);
        finishWithAnimation();
    }

}
