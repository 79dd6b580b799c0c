/*
 * Turns the profile-load reply into the state of OwnerMsgActivity. When the API result is
 * accepted, it parses the "result" field into activity.profile with Gson, and onClick later reads
 * that field. If the server says the profile exists, the model is cached in preferences, and each
 * present field updates its row text and the matching formModel value. The loading indicator is
 * shown on start and hidden on finish; a failure changes nothing else.
 */
package com.jd.smart.activity.ownner_msg;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.SerializedPrefUtil;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileLoadCallback extends TextResponseHandler {
    final OwnerMsgActivity activity;

    ProfileLoadCallback(OwnerMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header headers[],
                          String responseString, Throwable throwable) {

    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int position, Header headers[],
                          String response) {
        boolean isSuccess = ApiResponseHandler.handleApiResult(activity, response);
        try {
            if (isSuccess) {
                JSONObject jsStr = new JSONObject(response);
                // "result" holds the model as its own JSON text, which Gson parses in the next
                // step.
                String result = jsStr.getString("result");
                Gson gson = new Gson();
                // profile is set even when isExist is false; in that case the rows and formModel
                // keep their defaults.
                activity.profile = gson.fromJson(result, OwnerMsgModel.class);
                if (activity.profile.isExist()) {
                    SerializedPrefUtil.putObject(activity, activity.profile, "owner_msg", "owner_profile");
                    // Sex "0" and "1" map to the two row labels. Any other value, including null,
                    // blanks both the row and formModel.
                    if (activity.profile.getSex() != null && activity.profile.getSex().equals("0")) {
                        activity.sexText.setText("女");
                        activity.formModel.setSex("0");
                    } else if ("1".equals(activity.profile.getSex())) {
                        activity.sexText.setText("男");
                        activity.formModel.setSex("1");
                    } else {
                        activity.sexText.setText("");
                        activity.formModel.setSex("");
                    }
                    if (activity.profile.getBirthday() != null && !activity.profile.getBirthday().equals("")) {
                        Date date = DateUtils.parseDate("yyyy-MM-dd", activity.profile.getBirthday());
                        // This uses the same unpadded year-month-day format as the birthday
                        // picker's "current" extra, while formModel keeps the original server
                        // string.
                        activity.birthdayText.setText((date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate());
                        activity.formModel.setBirthday(activity.profile.getBirthday());
                    }

                    if (activity.profile.getHeight() != null && !activity.profile.getHeight().equals("")) {
                        // Height is shown in metres as stored; the picker page converts it to
                        // centimetres.
                        activity.heightText.setText(activity.profile.getHeight() + activity.getString(R.string.meter));
                        activity.formModel.setHeight(activity.profile.getHeight());
                    }

                    if (activity.profile.getWeight() != null && !activity.profile.getWeight().equals("")) {
                        activity.weightText.setText(activity.profile.getWeight() + activity.getString(R.string.kilo));
                        activity.formModel.setWeight(activity.profile.getWeight());
                    }
                    if (activity.profile.getLabor_type() != null && !activity.profile.getLabor_type().equals("")) {
                        // Labor types 1 to 3 select items 0 to 2 of the active_level array. Any
                        // other number leaves the row and formModel unchanged.
                        switch (Integer.parseInt(activity.profile.getLabor_type())) {
                            case 1:
                                activity.activeLevelText.setText(activity.getResources().getStringArray(R.array.active_level)[0]);
                                activity.formModel.setLabor_type("1");
                                break;
                            case 2:
                                activity.activeLevelText.setText(activity.getResources().getStringArray(R.array.active_level)[1]);
                                activity.formModel.setLabor_type("2");
                                break;
                            case 3:
                                activity.activeLevelText.setText(activity.getResources().getStringArray(R.array.active_level)[2]);
                                activity.formModel.setLabor_type("3");
                                break;
                        }
                    }
                    if (activity.profile.getSport_steps_goal() != null && !activity.profile.getSport_steps_goal().equals("")) {
                        activity.sportLevelText.setText(activity.profile.getSport_steps_goal() + activity.getString(R.string.step));
                        activity.formModel.setSport_steps_goal(activity.profile.getSport_steps_goal());
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
