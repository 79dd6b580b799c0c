/*
 * Shows the user's device-linking rules in a list, where each rule can be switched on or off, and
 * toggles the list between a normal mode and an edit mode in which rows show edit and delete
 * actions instead of a switch. onCreate wires the views and shows a loading state without
 * requesting data, and onResume posts DeviceConnectRefreshRunnable each time the screen comes to
 * the foreground. loadRuleList, updateSwitch and saveOptions each post one request whose reply
 * goes to a separate response handler class. The inner DeviceAdapter builds each row from the
 * first trigger and first response of a DCOptions, and hands that DCOptions to the row's click
 * listeners. Edit mode lives in three places that must change together: editMode, editAllowed and
 * the adapter's own edit flag, which setAdapterEditMode and updateEditUi update.
 */
package com.jd.smart.activity.device_connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.model.device_connection.DCOptions;
import com.jd.smart.model.device_connection.Response;
import com.jd.smart.model.device_connection.Trigger;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.JsonUtils;
import com.jd.smart.utils.ListPopupMenu;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

/**
 * Handles its own clicks for the back arrow, the add icon, the settings area and the edit entry,
 * choosing the action by the clicked view's id in onClick.
 */
public class DeviceConnectActivity extends JDBaseActivity implements
        View.OnClickListener {

    private RelativeLayout settingLayout;
    private Button titleButton;
    /**
     * True while the title shows the edit caption; it is set only by updateEditUi and read by the
     * back arrow, which leaves edit mode instead of closing the screen while it is true.
     */
    private boolean editMode;
    private TextView titleText;
    LinearLayout promptLayout;
    /**
     * Starts true and is false while the edit entry has put the list into edit mode, so the next
     * press of that entry turns edit mode off again.
     */
    boolean editAllowed = true;
    boolean statusFlag;
    private LinearLayout promptMsgLayout;
    ArrayList<Integer> checkedIds;
    private boolean enabled = true;
    /**
     * 弹出菜单上显示的数量
     */
    private int badgeCount = 0;

    DeviceAdapter adapter;
    List<DCOptions> options;
    private RelativeLayout bgLayout;
    private ImageView defaultImage;
    ListView listView;
    /**
     * Cleared each time edit mode is entered from the edit entry, so no selection carries over
     * from one edit session to the next.
     */
    Set<Integer> selectedPositions;
    private TextView deviceMsgText;
    private TextView numberText;
    ArrayList<String> names;

    /**
     * Sends the rule id and the new switch value as form parameters; ToggleStatusResponseHandler
     * receives the reply, and nothing here changes the row that was tapped.
     */
    void updateSwitch(Object ifttt_id, Object status) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ifttt_id", ifttt_id);
        params.put("switch", status);
        HttpUtils.post(ApiUrls.controlIftttUrl,
                HttpUtils.buildParams(params),
                new ToggleStatusResponseHandler(this));
    }

    void saveOptions(List<?> options) {
        StringEntity body = null;
        try {
            // The whole list becomes one JSON array string, for example two option maps become a
            // two-element array, sent as a UTF-8 text body.
            body = new StringEntity(new JSONArray(options).toString(),
                    "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts to ApiUrls.deleteIftttUrl with DeleteDeviceResponseHandler receiving the reply; if
        // building the entity threw, the exception is only printed and body is still null here.
        HttpUtils.post(ApiUrls.deleteIftttUrl, body,
                new DeleteDeviceResponseHandler(this));
    }

    /**
     * 设置适配器编辑模式
     */
    void setAdapterEditMode(boolean model) {
        // Sets the adapter's flag before refreshing, so every visible row is rebound and getView
        // picks the edit or normal controls from the new flag.
        adapter.setEditModel(model);
        adapter.notifyDataSetChanged();
    }

    /**
     * 编辑模式下的UI
     *
     * @param model true 编辑；false 普通
     */
    void updateEditUi(boolean model) {
        // Changes only the title, editMode and the header controls, so callers pair it with
        // setAdapterEditMode to keep rows and header in step. The settings area is hidden only
        // while editing, which keeps the popup menu out of reach in edit mode.
        if (model) {
            titleText
                    .setText("编辑设备互联");
            editMode = true;
            titleButton.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);
        } else {
            titleText
                    .setText("设备互联");
            editMode = false;
            titleButton.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 请求互联设备列表
     */
    final void loadRuleList() {
        // This method only requests the rule list; the result is handled by
        // LoadDeviceListResponseHandler.
        HttpUtils.post(ApiUrls.iftttListUrl, (RequestParams2) null,
                (ResponseCallback) new LoadDeviceListResponseHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: // 返回
                // In edit mode the back arrow only returns to the normal list and resets
                // editAllowed, so the next edit press enters edit mode again rather than leaving
                // it.
                if (editMode) {
                    editAllowed = true;
                    setAdapterEditMode(false);
                    updateEditUi(false);
                } else {
                    // When the main screen is not on the activity stack it is started with index 0
                    // before this screen finishes, so closing this screen still leaves the main
                    // screen open.
                    if (ActivityStackManager
                            .getInstance()
                            .findActivityByName(MainFragmentActivity.class.getName()) == null) {
                        Intent intent = new Intent(
                                DeviceConnectActivity.this,
                                MainFragmentActivity.class);
                        intent.putExtra("index", 0);
                        startPage(intent);
                        DeviceConnectActivity.this.finish();
                    } else {
                        DeviceConnectActivity.this.finish();
                    }
                    // Closes the analytics page opened in onCreate, using the same page name.
                    AnalyticsAgent.onPageEnd(this, "IFTTT_stay");
                }

                break;
            case R.id.iv_add:
                // Closes the analytics page and finishes after starting AddDeviceActivity, so the
                // add screen replaces this one instead of stacking on top of it.
                AnalyticsAgent.onPageEnd(this, "IFTTT_stay");
                Intent intent = new Intent(this, AddDeviceActivity.class);
                startPage(intent);
                finish();
                break;
            case R.id.mt_right_setting:
                MobJaAgentProxy.onEvent(activity,
                        "JDweilink_201506253|75");
                // Icons are paired with the menu items by index, so both arrays must keep the same
                // order and length.
                final String[] mItems = {"添加", "编辑"};
                int[] icons = new int[]{R.drawable.ico_06_android,
                        R.drawable.ico_09_android};

                // The popup width is 130 dp turned into pixels for this display, for example 390
                // px at a density of 3.
                int pixel = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 130, getResources()
                                .getDisplayMetrics());
                String withData = "";
                // Builds the badge text: above 99 it is capped as "99+", 0 leaves it empty, and
                // any other count is shown as is, for example 150 gives "99+" and 7 gives "7".
                if (badgeCount > 99) {
                    withData = 99 + "+";
                } else {
                    if (badgeCount != 0) {
                        withData = badgeCount + "";
                    }
                }

                ListPopupMenu popupWindow = new ListPopupMenu(this, mItems,
                        icons, pixel, withData);

                int xoff = 0;
                int yoff = 0;
                // Screens up to 1280 px tall use a (20, 118) offset and taller screens use (40,
                // 250), both measured from the top right of the settings area.
                if (ScreenUtils.getScreenHeight() <= 1280) {
                    xoff = 20;
                    yoff = 118;
                } else {
                    if (ScreenUtils.getScreenHeight() > 1280) {
                        xoff = 40;
                        yoff = 250;
                    }
                }
                popupWindow.showAtLocation(settingLayout, Gravity.RIGHT
                        | Gravity.TOP, xoff, yoff);
                popupWindow.showAsDropDown(settingLayout, 0, 10);
                // The item listener receives both this activity and the popup it belongs to.
                popupWindow
                        .setOnItemClickListener(new DeviceConnectItemClickListener(
                                this, popupWindow));
                break;
            case R.id.dc_edit:
                if (options != null && options.size() > 0) {
                    // Resets the selection entry of every index from 0 up to the map's current
                    // size to false; the adapter's selection map must already be set when this
                    // runs.
                    for (int i = 0; i < adapter.getMap().size(); i++) {
                        adapter.getMap().put(i, false);
                    }

                    adapter.notifyDataSetChanged();
                    // editAllowed decides the direction of the toggle: true enters edit mode and
                    // clears earlier selections, false returns to the normal list.
                    if (editAllowed) {
                        editAllowed = false;
                        setAdapterEditMode(true);
                        if (selectedPositions != null) {
                            selectedPositions.clear();
                        }
                        updateEditUi(true);
                    } else {
                        editAllowed = true;
                        setAdapterEditMode(false);
                        updateEditUi(false);
                    }

                } else {
                    // With no rules loaded, edit mode is not entered and a short toast asks the
                    // user to add linked devices.
                    Toast.makeText(this, "请添加互联设备", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect);
        // Opens the analytics page that the back arrow, the back key and the add icon later close
        // with onPageEnd.
        AnalyticsAgent.onPageStart(this, "IFTTT_stay");
        listView = (ListView) findViewById(R.id.dc_listView);
        selectedPositions = new HashSet<Integer>();
        checkedIds = new ArrayList<Integer>();
        names = new ArrayList<String>();
        adapter = new DeviceAdapter(this);
        listView.setAdapter(adapter);
        promptLayout = (LinearLayout) findViewById(R.id.dc_prompt);
        promptLayout.setVisibility(View.GONE);
        findViewById(R.id.iv_left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText
                .setText("设备互联");
        settingLayout = (RelativeLayout) findViewById(R.id.mt_right_setting);
        settingLayout.setVisibility(View.VISIBLE);
        settingLayout.setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.mt_number);
        titleButton = (Button) findViewById(R.id.title_btn);
        titleButton.setOnClickListener(this);
        titleButton.setVisibility(View.GONE);

        bgLayout = (RelativeLayout) findViewById(R.id.bg_dc);
        // The loading indicator is shown here although onCreate itself sends no request.
        showLoading(this);
        defaultImage = (ImageView) findViewById(R.id.default_img);
        Drawable drawable = getResources().getDrawable(
                R.drawable.ifttt_image);
        // The default image is made a square as wide as the screen minus 20 px, for example 1060
        // by 1060 on a 1080 px wide screen, with 40 px of padding on the left and right.
        int size = ScreenUtils.getScreenWidth() - 20;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        defaultImage.setLayoutParams(lp);
        defaultImage.setPadding(40, 0, 40, 0);
        defaultImage.setImageDrawable(drawable);

        promptMsgLayout = (LinearLayout) findViewById(R.id.ll_prompt_msg);
        deviceMsgText = (TextView) findViewById(R.id.device_msg_show);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the analytics page and finishes, then still passes the event on to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DeviceConnectActivity.this.finish();
            AnalyticsAgent.onPageEnd(this, "IFTTT_stay");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Analytics is paused before the base class handles the pause.
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    /**
     * Binds DCOptions rules to rows; the edit flag it reads through isEditModel is set by
     * setAdapterEditMode, and the two maps below must be supplied from outside through their
     * setters.
     */
    class DeviceAdapter extends ModelListAdapter<DCOptions> {
        /**
         * Holds the enclosing activity.
         */
        final DeviceConnectActivity activity = DeviceConnectActivity.this;
        private Context context;
        /**
         * Selection state by row position; onClick resets it and getMap exposes it.
         */
        private Map<Integer, Boolean> selectionMap;
        /**
         * Switch state by row position; getView reads it for every row it binds.
         */
        Map<Integer, Boolean> checkedMap;

        /**
         * 构造函数
         */
        public DeviceAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setSelectionMap(Map<Integer, Boolean> selections) {
            this.selectionMap = selections;
        }

        public void setCheckedMap(Map<Integer, Boolean> checkedMap) {
            this.checkedMap = checkedMap;
        }

        @Override
        public Map<Integer, Boolean> getMap() {
            return selectionMap;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            ViewHolder holder;

            // Inflates a fresh row when there is no view to recycle or the recycled one carries no
            // holder, then caches its child views in a ViewHolder stored as the tag so later binds
            // skip the lookups.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.dc_item, null);
                holder = new ViewHolder();
                holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.dc_parent);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.model_name);
                holder.switchBox = (CheckBox) convertView
                        .findViewById(R.id.dc_switch);

                holder.clickArea = (RelativeLayout) convertView
                        .findViewById(R.id.click_area);

                holder.editText = (TextView) convertView
                        .findViewById(R.id.tv_edit);

                holder.touchImage = (ImageView) convertView
                        .findViewById(R.id.touch_dev_img);
                holder.touchStatus = (ImageView) convertView
                        .findViewById(R.id.touch_dev_status);
                holder.touchDesc = (TextView) convertView
                        .findViewById(R.id.touch_dev_des);
                holder.touchDesc1 = (TextView) convertView
                        .findViewById(R.id.touch_dev_des1);

                holder.responseImage = (ImageView) convertView
                        .findViewById(R.id.response_dev_img);
                holder.responseStatus = (ImageView) convertView
                        .findViewById(R.id.response_dev_status);
                holder.responseDesc = (TextView) convertView
                        .findViewById(R.id.response_dev_des);
                holder.responseDesc1 = (TextView) convertView
                        .findViewById(R.id.response_dev_des1);

                holder.crossImage = (ImageView) convertView
                        .findViewById(R.id.cross);

                holder.triggerFlag = (TextView) convertView
                        .findViewById(R.id.is_trigger);
                holder.deleteText = (TextView) convertView
                        .findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows only the first trigger and the first response of its rule; any
            // further entries in those lists are not displayed.
            DCOptions options = getModel(position);
            List<Trigger> triggerList = options.getTrigger();
            List<Response> responseList = options.getResponse();

            holder.nameText.setText(options.getName());

            if (triggerList != null && triggerList.size() > 0) {
                ImageLoader.getInstance().displayImage(triggerList.get(0).getP_img_url(),
                        holder.touchImage);
                // A recycled row may still carry the offline image set when there was no trigger,
                // so it is cleared and the status is shown only through the background colour.
                holder.touchStatus.setImageDrawable(null);
                // A dev_status of "1" paints the status green (#26da83) and any other value paints
                // it red (#f52326).
                if (triggerList.get(0).getDev_status().equals("1")) {
                    holder.touchStatus.setBackgroundColor(Color
                            .parseColor("#26da83"));
                } else {
                    holder.touchStatus.setBackgroundColor(Color
                            .parseColor("#f52326"));
                }
                if (triggerList.get(0).getDevice_name() != null) {
                    // Names longer than 10 characters are split onto two lines after the tenth
                    // character, for example a 14-character name becomes 10 characters, a line
                    // break and the last 4.
                    if (triggerList.get(0).getDevice_name().length() > 10) {
                        holder.touchDesc.setText(triggerList.get(0)
                                .getDevice_name()
                                .subSequence(0, 10)
                                + "\n"
                                + triggerList
                                .get(0)
                                .getDevice_name()
                                .subSequence(10,
                                        triggerList.get(0).getDevice_name()
                                                .length()));
                    } else {
                        holder.touchDesc.setText(triggerList.get(0)
                                .getDevice_name());
                    }
                }
                // "advance" rules show the stream name followed by their value; "common" rules
                // show their description instead.
                if (triggerList.get(0).getMode().equals("advance")) {
                    // A missing symbol becomes an empty string so the concatenations below never
                    // add the text "null".
                    if (triggerList.get(0).getSymbol() == null) {
                        triggerList.get(0).setSymbol("");
                    }
                    // The stream name is set first and the value text is appended to it below, so
                    // a recycled row does not keep the previous rule's text.
                    holder.touchDesc1.setText(triggerList.get(0)
                            .getStream_name());

                    // When value_des is present, the raw value is shown as its listed description
                    // instead of as a number.
                    if (triggerList.get(0).getValue_des() != null) {

                        for (int j = 0; j < triggerList.get(0).getValue_des()
                                .size(); j++) {

                            // Each value_des entry is parsed from its string form into a map; an
                            // entry that fails to parse is skipped.
                            Map<String, String> valueMap = null;
                            try {
                                valueMap = JsonUtils.jsonToMap(triggerList.get(0)
                                        .getValue_des().get(j).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Set<String> ketSet;
                            if (valueMap != null) {
                                ketSet = valueMap.keySet();
                                for (String s : ketSet) {
                                    if (triggerList.get(0).getValue() != null) {
                                        // A key matches when the trigger's value equals either the
                                        // key or the text it maps to, for example value "1"
                                        // against the entry {"1": "On"} appends " On".
                                        if (triggerList.get(0).getValue()
                                                .equals(valueMap.get(s))
                                                || triggerList.get(0)
                                                .getValue().equals(s)) {
                                            holder.touchDesc1.append(" "
                                                    + valueMap.get(s));
                                            // Binding writes back into the model: the matched text
                                            // is stored as the echo value, the chosen description
                                            // and the key value of the trigger that the row's
                                            // listeners later receive.
                                            triggerList.get(0).setEcho_value(
                                                    "" + valueMap.get(s));
                                            triggerList
                                                    .get(0)
                                                    .setChoose_value_description(
                                                            valueMap.get(s));
                                            triggerList.get(0).setKeyValue(
                                                    valueMap.get(s));
                                        }
                                    }
                                }
                            }
                        }
                    } else if (triggerList.get(0).getValue() != null) {
                        // "==" is displayed as a single "="; any other operator is displayed
                        // unchanged.
                        if (triggerList.get(0).getComparison_opt().equals("==")) {
                            holder.touchDesc1.append("=");
                        } else {
                            holder.touchDesc1.append(triggerList.get(0)
                                    .getComparison_opt());
                        }

                        holder.touchDesc1.append(triggerList.get(0).getValue()
                                + triggerList.get(0).getSymbol());
                        triggerList.get(0).setEcho_value(
                                triggerList.get(0).getValue());

                        // The stored description puts the Chinese word for equals, greater than or
                        // less than before value and symbol, for example ">" with value "30" and
                        // symbol "°C" gives the greater-than word followed by "30°C".
                        if (triggerList.get(0).getComparison_opt().equals("==")) {
                            triggerList
                                    .get(0)
                                    .setChoose_value_description(
                                            "等于"
                                                    + triggerList.get(0)
                                                    .getValue()
                                                    + triggerList.get(0)
                                                    .getSymbol());
                        } else if (triggerList.get(0).getComparison_opt()
                                .equals(">")) {
                            triggerList
                                    .get(0)
                                    .setChoose_value_description(
                                            "大于"
                                                    + triggerList.get(0)
                                                    .getValue()
                                                    + triggerList.get(0)
                                                    .getSymbol());
                        } else if (triggerList.get(0).getComparison_opt()
                                .equals("<")) {
                            triggerList
                                    .get(0)
                                    .setChoose_value_description(
                                            "小于"
                                                    + triggerList.get(0)
                                                    .getValue()
                                                    + triggerList.get(0)
                                                    .getSymbol());
                        }
                    }
                } else if (triggerList.get(0).getMode().equals("common")) {
                    // For "common" rules the description serves as the displayed text, the echo
                    // value and the chosen description alike.
                    holder.touchDesc1
                            .setText(triggerList.get(0).getDescription());
                    triggerList.get(0).setEcho_value(
                            triggerList.get(0).getDescription());
                    triggerList.get(0).setChoose_value_description(
                            triggerList.get(0).getDescription());
                }

            } else {
                // With no trigger, the fixed drawable URI is loaded as the image and the offline
                // icon is set as the status image.
                ImageLoader.getInstance().displayImage("drawable://2130837916",
                        holder.touchImage);
                // The offline marker is set as an image, while the online and offline colours
                // above are set as backgrounds; the image is cleared when a trigger is shown.
                holder.touchStatus.setImageResource(R.drawable.icon_offline);
            }

            // The response half repeats the trigger logic, except that without value_des it has no
            // comparison operator and shows only value plus symbol.
            if (responseList != null && responseList.size() > 0) {
                ImageLoader.getInstance().displayImage(responseList.get(0).getP_img_url(),
                        holder.responseImage);
                holder.responseStatus.setImageDrawable(null);
                if (responseList.get(0).getDev_status().equals("1")) {
                    holder.responseStatus.setBackgroundColor(Color
                            .parseColor("#26da83"));
                } else {
                    holder.responseStatus.setBackgroundColor(Color
                            .parseColor("#f52326"));
                }
                if (responseList.get(0).getDevice_name() != null) {
                    if (responseList.get(0).getDevice_name().length() > 10) {
                        holder.responseDesc.setText(responseList.get(0)
                                .getDevice_name()
                                .substring(0, 10)
                                + "\n"
                                + responseList
                                .get(0)
                                .getDevice_name()
                                .substring(10,
                                        responseList.get(0).getDevice_name()
                                                .length()));
                    } else {
                        holder.responseDesc.setText(responseList.get(0)
                                .getDevice_name());
                    }
                }

                if (responseList.get(0).getMode().equals("advance")) {
                    if (responseList.get(0).getSymbol() == null) {
                        responseList.get(0).setSymbol("");
                    }
                    holder.responseDesc1.setText(responseList.get(0)
                            .getStream_name());
                    if (responseList.get(0).getValue_des() != null) {
                        for (int j = 0; j < responseList.get(0).getValue_des()
                                .size(); j++) {

                            Map<String, String> valueMap = null;
                            try {
                                valueMap = JsonUtils.jsonToMap(responseList.get(0)
                                        .getValue_des().get(j).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Set<String> ketSet;
                            if (valueMap != null) {
                                ketSet = valueMap.keySet();
                                for (String s : ketSet) {
                                    if (responseList.get(0).getValue() != null) {
                                        if (responseList.get(0).getValue()
                                                .equals(valueMap.get(s))
                                                || responseList.get(0)
                                                .getValue().equals(s)) {
                                            holder.responseDesc1.append(" "
                                                    + valueMap.get(s));
                                            responseList.get(0).setEcho_value(
                                                    "" + valueMap.get(s));
                                            responseList
                                                    .get(0)
                                                    .setChoose_value_description(
                                                            valueMap.get(s));
                                            responseList.get(0).setKeyValue(
                                                    valueMap.get(s));
                                        }
                                    }
                                }
                            }
                        }
                    } else if (responseList.get(0).getValue() != null) {
                        // For example value "26" with symbol "°C" appends "26°C" and stores "26°C"
                        // as the chosen description.
                        holder.responseDesc1.append(responseList.get(0)
                                .getValue() + responseList.get(0).getSymbol());
                        responseList.get(0).setEcho_value(
                                responseList.get(0).getValue());
                        responseList.get(0).setChoose_value_description(
                                responseList.get(0).getValue()
                                        + responseList.get(0).getSymbol());
                    }

                } else if (responseList.get(0).getMode().equals("common")) {
                    holder.responseDesc1.setText(responseList.get(0)
                            .getDescription());
                    responseList.get(0).setEcho_value(
                            responseList.get(0).getDescription());
                    responseList.get(0).setChoose_value_description(
                            responseList.get(0).getDescription());
                }

            } else {
                ImageLoader.getInstance().displayImage("drawable://2130837916",
                        holder.responseImage);
                holder.responseStatus.setImageResource(R.drawable.icon_offline);
            }

            // Edit mode swaps the switch for the edit and delete actions; every bind sets all
            // three so recycled rows always match the current mode.
            if (isEditModel()) {
                holder.switchBox.setVisibility(View.GONE);
                holder.editText.setVisibility(View.VISIBLE);
                holder.deleteText.setVisibility(View.VISIBLE);
            } else {
                holder.switchBox.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);
            }

            // The row position is stored as the checkbox id, replacing its id from the layout.
            holder.switchBox.setId(position);
            // The switch state is read from checkedMap by position, so that map must hold an entry
            // for every position being bound.
            holder.switchBox.setChecked(checkedMap.get(position));
            // Listeners are created again on every bind with this row's DCOptions, so a recycled
            // view always acts on the rule it currently shows.
            holder.switchBox
                    .setOnClickListener(new IftttStatusCheckListener(this, options));

            holder.deleteText
                    .setOnClickListener(new DeleteIftttClickListener(this, options));

            holder.editText.setOnClickListener(new EditDeviceClickListener(
                    this, options));

            return convertView;
        }

        /**
         * Caches a row's child views so getView looks them up once per inflated row.
         */
        class ViewHolder {
            LinearLayout parentLayout;
            TextView nameText;
            RelativeLayout clickArea;

            CheckBox switchBox;

            TextView editText;
            TextView deleteText;

            ImageView touchStatus;
            ImageView touchImage;
            TextView touchDesc;
            TextView touchDesc1;
            ImageView crossImage;

            TextView triggerFlag;

            ImageView responseStatus;
            ImageView responseImage;
            TextView responseDesc;
            TextView responseDesc1;
        }
    }

    @Override
    protected void onResume() {
        // onResume runs on the UI thread, so runOnUiThread runs the refresh at once instead of
        // queuing it, and it runs on every return to this screen.
        this.runOnUiThread(new DeviceConnectRefreshRunnable(this));
        AnalyticsAgent.onResume(this);

        if (JDApplication.getInstance().hasLoginInfo(activity)) {
        }

        super.onResume();
    }

}
