/*
 * Turns the owner's profile response into a FamilyModel, which FamilyUI shows as the first family
 * entry, and caches it under "family"/"me". Text fields from OwnerMsgModel are converted to
 * whole-number strings. Blank fields, or an owner that is missing or not existing, get "0" or
 * empty defaults. Both the success and the failure path finish by calling loadFamilyList, so the
 * member request follows this one and can read the cached profile.
 */
package com.jd.smart.activity.family;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.FamilyModel;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.SerializedPrefUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class FamilyMeHandler extends TextResponseHandler {
    final FamilyUI activity;

    FamilyMeHandler(FamilyUI familyUI) {
        activity = familyUI;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        // On failure nothing new is cached. loadFamilyList still runs, and its handler adds an
        // earlier cached profile first, as on success.
        activity.loadFamilyList();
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
    public void onSuccess(int i, Header headers[], String s) {
        // If the API result is rejected, the profile is not rebuilt, but the code still reaches
        // loadFamilyList, which then uses any profile cached earlier.
        boolean flag = ApiResponseHandler.handleApiResult(activity, s);
        if (flag) {
            try {
                String result = new JSONObject(s).getString("result");
                // Gson maps the "result" JSON text onto OwnerMsgModel. A null model, or one where
                // isExist is false, takes the default branch below.
                OwnerMsgModel ownermsgmodel = new Gson().fromJson(result, OwnerMsgModel.class);
                FamilyModel familymodel = new FamilyModel();
                if (ownermsgmodel != null && ownermsgmodel.isExist()) {
                    if (ownermsgmodel.getSex() != null) {
                        familymodel.setSex(ownermsgmodel.getSex());
                    } else {
                        familymodel.setSex("");
                    }
                    // Both branches give the profile the same fixed name, not a name taken from
                    // the owner data.
                    familymodel.setName("\u6211");
                    if (!ownermsgmodel.getHeight().equals("")) {
                        // The decimal point is moved two places to the right and the rest is
                        // truncated, so "1.75" becomes "175".
                        familymodel.setHeight(new BigDecimal(ownermsgmodel.getHeight()).movePointRight(2).intValue() + "");
                    } else {
                        familymodel.setHeight("0");
                    }
                    if (!ownermsgmodel.getWeight().equals("")) {
                        // The int cast truncates toward zero, so "62.8" becomes "62".
                        familymodel.setWeight((int) Double.parseDouble(ownermsgmodel.getWeight()) + "");
                    } else {
                        familymodel.setWeight("0");
                    }
                    if (!ownermsgmodel.getBirthday().equals("")) {
                        Date birthday = DateUtils.parseDate("yyyy-MM-dd", ownermsgmodel.getBirthday());
                        // Date.getYear counts from 1900, so the two +1900 terms cancel and the age
                        // is just the difference in years. Month and day are ignored, so a
                        // birthday later in the current year already counts as reached.
                        int i1 = DateUtils.parseDate("yyyy-MM-dd", DateUtils.getCurrentDateTime()).getYear();
                        familymodel.setAge((i1 + 1900 - (birthday.getYear() + 1900)) + "");
                    } else {
                        familymodel.setAge("0");
                    }
                    // Both branches set the same fixed picture symbol "8".
                    familymodel.setPic_symbol("8");
                } else {
                    // These defaults match the blank-field cases above: "0" for the numbers and an
                    // empty sex.
                    familymodel.setSex("");
                    familymodel.setHeight("0");
                    familymodel.setName("\u6211");
                    familymodel.setWeight("0");
                    familymodel.setAge("0");
                    familymodel.setPic_symbol("8");
                }
                // The profile is cached only after a successful parse; FamilyListHandler reads
                // this entry to put the profile first.
                SerializedPrefUtil.putObject(activity, familymodel, "family", "me");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        // This call is outside the try, so the member list still loads after a JSONException or a
        // rejected result.
        activity.loadFamilyList();
    }
}
