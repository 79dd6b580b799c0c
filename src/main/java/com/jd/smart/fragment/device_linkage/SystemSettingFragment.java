/*
 * Final step of a three-step linkage wizard hosted by AddDeviceActivity. It shows a summary of the
 * saved trigger and response devices, lets the user name the linkage, and posts either a create or
 * a modify request. The activity's busyCount (0, 1 or 2) tells the back and done buttons which
 * step is current. Before switching to StrikeLinkageFragment, ResponseStatusFragment or a new
 * instance of this fragment, they save the trigger and response to the activity. Views are bound
 * lazily in onReload through the static rootView, so onCreateView must run before onReload.
 */
package com.jd.smart.fragment.device_linkage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.device_connect.AddDeviceActivity;
import com.jd.smart.activity.device_connect.DeviceConnectActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.device_connection.Response;
import com.jd.smart.model.device_connection.Trigger;
import com.jd.smart.utils.KeyboardUtils;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.JsonUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemSettingFragment extends JDBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static; holds the root of the instance that last inflated its layout, until that view is
     * destroyed.
     */
    public static View rootView;
    /**
     * Static and set in onReload from the attached activity; onClick dereferences it without a
     * check, so onReload must run before any click is handled.
     */
    public static AddDeviceActivity addDeviceActivity;
    /**
     * Linkage name input, bound in onReload and prefilled from the activity's options only on
     * first bind.
     */
    private EditText nameEdit;
    /**
     * Trigger and response are taken from the activity's saved values in onReload and again at the
     * start of each click, so they follow the latest saved state.
     */
    private Trigger trigger;
    private Response response;
    /**
     * The back image lives in the activity's layout; the two device images live in this fragment's
     * layout.
     */
    private ImageView triggerDeviceImage, responseDeviceImage, backImage;
    private TextView touchDevName, touchDevDesc, responseDevName, responseDevDesc;
    /**
     * Bottom button whose label switches between next and complete as the wizard moves.
     */
    private Button nextButton;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied; the view
        // goes into the static field that onReload reads.
        rootView = inflater.inflate(R.layout.fragment_system_setting, null);
        // Looked up in the activity's view tree rather than in this fragment's layout.
        backImage = (ImageView) getActivity().findViewById(R.id.iv_left);
        backImage.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the static only if it still holds this instance's view, so a newer instance's
        // view is not dropped.
        if (rootView == getView()) {
            rootView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same guard for the static activity: it is cleared only when it is this fragment's own
        // activity.
        if (addDeviceActivity == getActivity()) {
            addDeviceActivity = null;
        }
        super.onDestroy();
    }

    /**************************************************
     * 创建互联结果
     **************************************************/
    private void createLinkage(Trigger trigger, Response response) {
        // Builds the create payload: response and trigger each as a one-element JSON array, logic
        // passed through JsonUtils.toJson, plus the trimmed name, push_message 0 and ifttt_status
        // 1, all posted to the create URL.
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("type", response.getType());
        responseMap.put("feed_id", response.getFeed_id());
        responseMap.put("mode", response.getMode());
        // Mode must be non-null here. Mode "common" sends the response by id; any other mode, such
        // as "advance", sends value, value_type and stream_id instead.
        if (response.getMode().equals("common")) {
            responseMap.put("id", response.getId());
        } else {
            responseMap.put("value", response.getValue());
            responseMap.put("value_type", response.getValue_type());
            responseMap.put("stream_id", response.getStream_id());
        }
        responseMap.put("product_id", response.getProduct_id());

        JSONArray responseJsonArray = new JSONArray();
        JSONObject responseJson = new JSONObject(responseMap);
        // Wrapping the single object in an array gives the form [{...}] for the response key.
        responseJsonArray.put(responseJson);
        map.put("response", responseJsonArray);

        Map<String, Object> triggerMap = new HashMap<String, Object>();
        Map<String, Object> logicMap = new HashMap<String, Object>();
        triggerMap.put("type", trigger.getType());
        triggerMap.put("feed_id", trigger.getFeed_id());
        triggerMap.put("mode", trigger.getMode());
        // The trigger id is sent whenever it is set, in either mode.
        if (trigger.getId() != null) {
            triggerMap.put("id", trigger.getId());
        }

        // For "common" the logic carries only the id. Otherwise it carries stream_id and an
        // "advance" key holding the mode string, and the trigger gains stream_id, value,
        // value_type and comparison_opt. E.g. an advance trigger with comparison ">" and value
        // "30" sends comparison_opt ">" and value "30".
        if (trigger.getMode().equals("common")) {
            logicMap.put("id", trigger.getId());
        } else {
            logicMap.put("stream_id", trigger.getStream_id());
            logicMap.put("advance", trigger.getMode());
            triggerMap.put("stream_id", trigger.getStream_id());
            triggerMap.put("value", trigger.getValue());
            triggerMap.put("value_type", trigger.getValue_type());
            triggerMap.put("comparison_opt", trigger.getComparison_opt());
        }
        triggerMap.put("product_id", trigger.getProduct_id());

        JSONArray triggerJsonArray = new JSONArray();
        JSONObject triggerJson = new JSONObject(triggerMap);
        triggerJsonArray.put(triggerJson);
        map.put("trigger", triggerJsonArray);

        // Concatenating with an empty string sends the feed id as text, so a null id becomes
        // "null"; updateLinkage puts the raw value instead.
        logicMap.put("feed_id", "" + trigger.getFeed_id());
        logicMap.put("mode", trigger.getMode());
        logicMap.put("type", trigger.getType());
        map.put("logic", JsonUtils.toJson(logicMap));

        // onClick has already checked that the trimmed name is non-empty and at most 18
        // characters.
        map.put("name", nameEdit.getText().toString().trim());
        map.put("push_message", 0);
        map.put("ifttt_status", 1);


        // The reply is handled by AddInterconnectHandler, which receives this fragment.
        HttpUtils.post(ApiUrls.createIftttUrl, HttpUtils.buildParams(map),
                new AddInterconnectHandler(SystemSettingFragment.this));
    }

    /**************************************************
     * 修改互联结果
     **************************************************/
    private void updateLinkage(Trigger trigger, Response response) {
        // Builds the same response, trigger and logic entries as createLinkage, adds ifttt_id from
        // the activity's options, then posts to the modify URL.
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("type", response.getType());
        responseMap.put("feed_id", response.getFeed_id());
        responseMap.put("mode", response.getMode());
        if (response.getMode().equals("common")) {
            responseMap.put("id", response.getId());
        } else {
            responseMap.put("value", response.getValue());
            responseMap.put("value_type", response.getValue_type());
            responseMap.put("stream_id", response.getStream_id());
        }
        responseMap.put("product_id", response.getProduct_id());

        JSONArray responseJsonArray = new JSONArray();
        JSONObject responseJson = new JSONObject(responseMap);
        responseJsonArray.put(responseJson);
        map.put("response", responseJsonArray);

        Map<String, Object> triggerMap = new HashMap<String, Object>();
        Map<String, Object> logicMap = new HashMap<String, Object>();
        triggerMap.put("type", trigger.getType());
        triggerMap.put("feed_id", trigger.getFeed_id());
        triggerMap.put("mode", trigger.getMode());
        if (trigger.getId() != null) {
            triggerMap.put("id", trigger.getId());
        }

        if (trigger.getMode().equals("common")) {
            logicMap.put("id", trigger.getId());
        } else {
            logicMap.put("stream_id", trigger.getStream_id());
            logicMap.put("advance", trigger.getMode());
            triggerMap.put("stream_id", trigger.getStream_id());
            triggerMap.put("value", trigger.getValue());
            triggerMap.put("value_type", trigger.getValue_type());
            triggerMap.put("comparison_opt", trigger.getComparison_opt());
        }
        triggerMap.put("product_id", trigger.getProduct_id());

        JSONArray triggerJsonArray = new JSONArray();
        JSONObject triggerJson = new JSONObject(triggerMap);
        triggerJsonArray.put(triggerJson);
        List<Object> list = new ArrayList<Object>();
        list.add(triggerMap);
        map.put("trigger", triggerJsonArray);

        map.put("response", responseJsonArray);

        // Here feed_id goes into the logic map as its own value, not converted to text.
        logicMap.put("feed_id", trigger.getFeed_id());
        logicMap.put("mode", trigger.getMode());
        logicMap.put("type", trigger.getType());
        map.put("logic", JsonUtils.toJson(logicMap));

        map.put("name", nameEdit.getText().toString().trim());
        map.put("push_message", 0);
        map.put("ifttt_status", 1);
        // onClick only calls this method after checking that dcOptions and its ifttt id are
        // non-null.
        map.put("ifttt_id", addDeviceActivity.dcOptions.getIfttt_id());

        // The reply goes to AddInterconnectSimpleHandler rather than the create handler.
        HttpUtils.post(ApiUrls.modifyIftttUrl, HttpUtils.buildParams(map),
                new AddInterconnectSimpleHandler(SystemSettingFragment.this));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void onReload() {
        // When detached, the static activity from an earlier call is kept; it must then already be
        // set, because the next line dereferences it.
        if (getActivity() != null) {
            addDeviceActivity = (AddDeviceActivity) getActivity();
        }
        // Step index 2 marks this fragment as current for the back and done handlers.
        addDeviceActivity.busyCount = 2;
        // Fields are only replaced when the activity has saved values, so earlier values survive a
        // null.
        if (addDeviceActivity.getSavedTrigger() != null) {
            trigger = addDeviceActivity.getSavedTrigger();
        }
        if (addDeviceActivity.getSavedResponse() != null) {
            response = addDeviceActivity.getSavedResponse();
        }
        addDeviceActivity.findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step3);
        // Normally set in onCreateView; bound from the activity here if that did not happen.
        if (null == backImage) {
            backImage = (ImageView) addDeviceActivity
                    .findViewById(R.id.iv_left);
            backImage.setOnClickListener(this);
        }

        if (null == nextButton) {
            // Reads the static rootView, so onCreateView must have run for the current view.
            nextButton = (Button) rootView.findViewById(R.id.done);
            nextButton.setText(addDeviceActivity.getString(R.string.complete));
            nextButton.setOnClickListener(this);
        }

        if (null == nameEdit) {
            nameEdit = (EditText) rootView.findViewById(R.id.ss_name);
            // Prefill happens only on first bind, so a later reload keeps what the user typed.
            if (addDeviceActivity.dcOptions != null && addDeviceActivity.dcOptions.getName() != null) {
                nameEdit.setText(addDeviceActivity.dcOptions.getName());
            }
        }
        if (null == triggerDeviceImage) {
            triggerDeviceImage = (ImageView) rootView.findViewById(R.id.trigger_device);
        }
        if (null == responseDeviceImage) {
            responseDeviceImage = (ImageView) rootView.findViewById(R.id.response_device);
        }
        if (null == touchDevName) {
            touchDevName = (TextView) rootView.findViewById(R.id.touch_dev_des);
        }
        // trigger must be non-null by this point; in this class it comes only from the activity's
        // saved trigger.
        touchDevName.setText(trigger.getDevice_name());
        if (null == touchDevDesc) {
            touchDevDesc = (TextView) rootView.findViewById(R.id.touch_dev_des1);
        }
        if (null == responseDevName) {
            responseDevName = (TextView) rootView.findViewById(R.id.response_dev_des);
        }
        if (null == responseDevDesc) {
            responseDevDesc = (TextView) rootView.findViewById(R.id.response_dev_des1);
        }

        ImageLoader.getInstance().displayImage(response.getP_img_url(), responseDeviceImage);
        ImageLoader.getInstance().displayImage(trigger.getP_img_url(), triggerDeviceImage);
        // Advance mode builds the text from stream name, comparison and value, preferring keyValue
        // over value. E.g. stream "Humidity", comparison ">", value "30", symbol "%" gives
        // "Humidity>30%". With "==" and keyValue "On" it gives "Humidity On", with a space and no
        // symbol. With no comparison only the key value or value is shown, and any other mode
        // shows the trigger's description.
        if (trigger.getMode().equals("advance")) {
            if (trigger.getSymbol() == null) {
                // An empty symbol keeps the concatenation below from printing "null".
                trigger.setSymbol("");
            }
            if (trigger.getComparison_opt() != null) {
                if (trigger.getComparison_opt().equals("==")) {
                    if (trigger.getKeyValue() != null) {
                        touchDevDesc.setText(trigger.getStream_name() + " " + trigger.getKeyValue());
                    } else if (trigger.getValue() != null) {
                        touchDevDesc.setText(trigger.getStream_name() + " " + trigger.getValue());
                    }
                } else {
                    if (trigger.getKeyValue() != null) {
                        touchDevDesc.setText(trigger.getStream_name() + trigger.getComparison_opt() + trigger.getKeyValue() + trigger.getSymbol());
                    } else if (trigger.getValue() != null) {
                        touchDevDesc.setText(trigger.getStream_name() + trigger.getComparison_opt() + trigger.getValue() + trigger.getSymbol());
                    }
                }
            } else {
                if (trigger.getKeyValue() != null) {
                    touchDevDesc.setText(trigger.getKeyValue());
                } else if (trigger.getValue() != null) {
                    touchDevDesc.setText(trigger.getValue());
                }
            }
        } else {
            touchDevDesc.setText(trigger.getDescription());
        }
        responseDevName.setText(response.getDevice_name());
        // Response mode must be non-null; advance shows the stream name and chosen description,
        // any other mode the plain description.
        if (response.getMode().equals("advance")) {
            // The chosen description, which a rule read back for editing also has (its list row
            // sets no keyValue for a numeric value).
            responseDevDesc.setText(response.getStream_name() + " " + response.getChoose_value_description());
        } else {
            responseDevDesc.setText(response.getDescription());
        }
        // The base reload runs after this fragment's views and texts are set.
        super.onReload();
    }

    @Override
    public void onClick(View view) {
        // Re-reads the saved trigger and response before any branch, so the values re-saved below
        // are the latest ones.
        if (addDeviceActivity.getSavedTrigger() != null) {
            trigger = addDeviceActivity.getSavedTrigger();
        }
        if (addDeviceActivity.getSavedResponse() != null) {
            response = addDeviceActivity.getSavedResponse();
        }
        switch (view.getId()) {
            case R.id.iv_left:
                KeyboardUtils.hideKeyboard(addDeviceActivity, view);
                if (addDeviceActivity != null) {
                    // busyCount picks the step to go back from: 0 leaves the wizard, 1 returns to
                    // the trigger step, 2 returns to the response step.
                    switch (addDeviceActivity.busyCount) {
                        case 0:
                            //第一步
                            addDeviceActivity.clearSavedData();
                            // A "main" source only finishes; a non-empty dcSource opens
                            // DeviceConnectActivity with a slide animation before finishing;
                            // otherwise the activity just finishes.
                            if (null != addDeviceActivity.mainSource && addDeviceActivity.mainSource.equals("main")) {
                                getActivity().finish();
                            } else if (!TextUtils.isEmpty(addDeviceActivity.dcSource)) {
                                addDeviceActivity.startActivity(new Intent(addDeviceActivity, DeviceConnectActivity.class));
                                addDeviceActivity.finish();
                                addDeviceActivity.overridePendingTransition(R.anim.main_translatexf100to0, R.anim.main_translatex0to100);
                            } else {
                                addDeviceActivity.finish();
                            }
                            break;
                        case 1:
                            //第二步
                            nextButton.setText(addDeviceActivity.getString(R.string.next));
                            //保存数据
                            addDeviceActivity.clearSavedData();
                            // Clearing and re-saving replaces the activity's stored pair with the
                            // fields read at the top of this method, so the earlier step can
                            // restore its choice from them.
                            addDeviceActivity.saveTriggerAndResponse(trigger, response);
                            addDeviceActivity.findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step1);
                            StrikeLinkageFragment strikeLinkageFragment = new StrikeLinkageFragment();
                            // busyCount is set before the switch so the new fragment and later
                            // clicks see step 0.
                            addDeviceActivity.busyCount = 0;
                            addDeviceActivity.switchFragment("strike", strikeLinkageFragment);

                            break;
                        case 2:
                            //第三步
                            nextButton.setText(addDeviceActivity.getString(R.string.next));
                            //保存数据
                            addDeviceActivity.clearSavedData();
                            addDeviceActivity.saveTriggerAndResponse(trigger, response);
                            addDeviceActivity.findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step2);
                            ResponseStatusFragment responseFragment = new ResponseStatusFragment();
                            // Stepping back from this step: busyCount becomes 1 and a fresh
                            // ResponseStatusFragment is shown.
                            addDeviceActivity.busyCount = 1;
                            addDeviceActivity.switchFragment("response", responseFragment);

                            break;
                    }
                }

                break;

            case R.id.done://联结按钮
                KeyboardUtils.hideKeyboard(addDeviceActivity, view);
                // On done, busyCount 0 moves forward to the response step, 1 to a new instance of
                // this fragment, and 2 validates the name and submits.
                switch (addDeviceActivity.busyCount) {
                    case 0:
                        //保存数据
                        nextButton.setText(addDeviceActivity.getString(R.string.next));
                        addDeviceActivity.clearSavedData();
                        addDeviceActivity.saveTriggerAndResponse(trigger, response);
                        addDeviceActivity.findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step2);
                        ResponseStatusFragment responseFragment = new ResponseStatusFragment();
                        addDeviceActivity.busyCount = 1;
                        addDeviceActivity.switchFragment("response", responseFragment);

                        break;
                    case 1:
                        //保存数据
                        nextButton.setText(addDeviceActivity.getString(R.string.complete));
                        addDeviceActivity.clearSavedData();
                        addDeviceActivity.saveTriggerAndResponse(trigger, response);
                        addDeviceActivity.findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step3);
                        SystemSettingFragment systemSettingFragment = new SystemSettingFragment();
                        addDeviceActivity.busyCount = 2;
                        addDeviceActivity.switchFragment("system", systemSettingFragment);
                        // switchFragment runs its transaction at once, so the new instance has
                        // created its view before onReload is called on it directly.
                        systemSettingFragment.onReload();

                        break;
                    case 2:
                        //埋点
                        MobJaAgentProxy.onEvent(addDeviceActivity, "JDweilink_201506253|81");

                        addDeviceActivity.findViewById(R.id.iv_step).setBackgroundResource(R.drawable.img_step3);
                        // The trimmed name must be 1 to 18 characters. E.g. "  Living room  "
                        // trims to 11 and passes, while 19 or more characters put an error on the
                        // field and move focus there.
                        if (nameEdit.getText().toString().trim().length() > 18) {
                            nameEdit.requestFocus();
                            nameEdit.setError(NumberUtils.formatErrorText(getString(R.string.name_limit)));
                        } else if (nameEdit.getText().toString().trim().equals("")) {
                            // A blank name only shows a toast; no request is sent.
                            Toast.makeText(addDeviceActivity, "请输入设备互联名称", Toast.LENGTH_SHORT).show();
                        } else {
                            // Reads the saved pair once more just before sending.
                            if (addDeviceActivity.getSavedTrigger() != null) {
                                trigger = addDeviceActivity.getSavedTrigger();
                            }
                            if (addDeviceActivity.getSavedResponse() != null) {
                                response = addDeviceActivity.getSavedResponse();
                            }
                            // An existing rule, marked by an ifttt id in the activity's options,
                            // is modified; otherwise a new one is created.
                            if (null != addDeviceActivity.dcOptions && null != addDeviceActivity.dcOptions.getIfttt_id()) {
                                updateLinkage(trigger, response);
                            } else {
                                createLinkage(trigger, response);
                            }
                        }
                        break;
                }


                break;

        }
    }

}
