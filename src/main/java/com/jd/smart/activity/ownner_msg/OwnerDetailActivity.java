/*
 * Shows a single-choice list, such as sex or activity level, and posts the chosen option. onCreate
 * reads the title, current value, options and request code from the extras. initViews copies the
 * options into items and fills checkedStates, so rows equal to the current value start ticked.
 * OptionAdapter draws each row's tick from checkedStates. A row click moves the tick, maps the
 * choice to the value that is sent, and submitValue posts it with DetailSaveCallback. saveProfile
 * and returnResult are package-visible for that callback.
 */
package com.jd.smart.activity.ownner_msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.SerializedPrefUtil;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerDetailActivity extends JDBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView rightIcon;
    private String title;
    private String[] options;

    private String currentValue;
    private int requestCode;
    private OptionAdapter adapter;
    private List<String> items;
    /**
     * Maps a row position to its ticked state. OptionAdapter unboxes get(position), so every
     * position needs an entry, and initViews puts one for each option.
     */
    private Map<Integer, Boolean> checkedStates;
    /**
     * Set on every click to the clicked row's text, whether or not anything is posted.
     */
    String selectedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_detail);
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("name");
            currentValue = getIntent().getExtras().getString("current");
            options = getIntent().getExtras().getStringArray("data");
            requestCode = getIntent().getExtras().getInt("requestCode");

        }
        items = new ArrayList<String>();
        checkedStates = new HashMap<Integer, Boolean>();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setVisibility(View.GONE);
        titleView.setText(title);
        listView = (ListView) findViewById(R.id.od_list);
        adapter = new OptionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        for (int n = 0; n < options.length; n++) {

            items.add(options[n]);
            // Matches by equal text. With no match no row is ticked, and duplicate options equal
            // to the current value are all ticked.
            if (currentValue.equals(options[n])) {
                checkedStates.put(n, true);
            } else {
                checkedStates.put(n, false);
            }

        }
        adapter.setList(items);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                this.finishWithAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Clears every row's state and tick first, so after the click only the clicked row stays
        // ticked.
        for (int s = 0; s < adapter.getCount(); s++) {
            checkedStates.put(s, false);
            View otherOk = adapter.getView(s, view, parent)
                    .findViewById(R.id.iv_ok);
            otherOk.setBackgroundResource(0);
        }

        // The loop has just set every position to false, so this branch runs for any row in range.
        if (checkedStates.get(position) == false) {
            checkedStates.put(position, true);
            ImageView ok = (ImageView) (view.findViewById(R.id.iv_ok));
            ok.setBackgroundResource(R.drawable.ico_ok_h);
        }
        // Redraws every row from checkedStates.
        adapter.notifyDataSetChanged();
        selectedValue = adapter.getModel(position);
        // Sex is sent as "0" for "女" and "1" for any other text. Activity level is sent as
        // position + 1, so the third row sends "3". Other titles post nothing.
        if (title.equals(getString(R.string.sex))) {
            if (adapter.getModel(position).equals("女")) {
                submitValue("0");
            } else {
                submitValue("1");
            }

		}else if(title.equals(getString(R.string.active_level))){
            submitValue((position+1)+"");
        }
    }

    class OptionAdapter extends ModelListAdapter<String> {

        private LayoutInflater inflater;

        public OptionAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.owner_detail_item, null);
            }

            TextView content = (TextView) convertView
                    .findViewById(R.id.tv_describe);
            content.setText(getModel(position));
            ImageView ok = (ImageView) convertView.findViewById(R.id.iv_ok);
            // The tick depends only on checkedStates, so a reused row view is reset here as well.
            if (checkedStates.get(position)) {
                ok.setBackgroundResource(R.drawable.ico_ok_h);
            } else {
                ok.setBackgroundResource(0);
            }
            return convertView;
        }
    }

    private void submitValue(String member) {
        if (!NetUtils.checkNetWork()) {
            showToast(getString(R.string.warn_no_net_work));
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Any title other than sex is posted under labor_type.
            if (title.equals(getString(R.string.sex))) {
                params.put("sex",member);
            } else {
                params.put("labor_type",member);
            }
            HttpUtils.post(ApiUrls.addUserDetailUrl,HttpUtils.buildParams(params),new DetailSaveCallback(this,member));
        }
    }

    /**
     * Reads the cached profile object from shared preferences, or creates one marked as existing
     * if none is stored. Only the sex field is ever set; for other titles the object is written
     * back unchanged. With an empty title nothing is read or written.
     */
    void saveProfile(Context context,String value){
        if(!TextUtils.isEmpty(title)){
            OwnerMsgModel msg = (OwnerMsgModel) SerializedPrefUtil.getObject(context, "owner_msg", "owner_profile");

            if (msg == null) {
                msg = new OwnerMsgModel();
                msg.setExist(true);
            }
            if (title.equals(getString(R.string.sex))) {
                msg.setSex(value);
            }
            SerializedPrefUtil.putObject(context, msg, "owner_msg", "owner_profile");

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
