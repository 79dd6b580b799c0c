/*
 * Guards navigation behind a complete owner profile. The cached profile is checked first, and only
 * when it is incomplete does a user-detail request run; its callback either starts the intended
 * page or redirects to the profile form. startActivityFor is shared with that callback, so both
 * paths launch pages the same way.
 */
package com.jd.smart.fragment.health;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.SerializedPrefUtil;

import org.apache.http.entity.StringEntity;

public class OwnerMsgChecker {
    public static void checkOwnerInfoThenStart(Context context, Intent intent) {
        OwnerMsgModel ownerMsgModel = (OwnerMsgModel) SerializedPrefUtil.getObject(context, "owner_msg",
                "owner_profile");
        // A missing cached profile also counts as incomplete, so the first use goes through the
        // request.
        if (isOwnerProfileIncomplete(ownerMsgModel)) {
            HttpUtils.post(ApiUrls.getUserDetailUrl, (StringEntity) null,
                    (ResponseCallback) new OwnerMsgRequestCallback(context, intent));
        } else {
            startActivityFor(context, intent);
        }
    }

    public static boolean isOwnerProfileIncomplete(OwnerMsgModel ownerMsgModel) {
        // Sex, birthday and labor type must be non-empty, and weight, height and step goal must
        // parse to non-zero.
        return ownerMsgModel == null || TextUtils.isEmpty(ownerMsgModel.getSex())
                || TextUtils.isEmpty(ownerMsgModel.getBirthday())
                || NumberUtils.parseFloatSafe(ownerMsgModel.getWeight()) == 0.0f
                || NumberUtils.parseFloatSafe(ownerMsgModel.getHeight()) == 0.0f
                || TextUtils.isEmpty(ownerMsgModel.getLabor_type())
                || NumberUtils.parseFloatSafe(ownerMsgModel.getSport_steps_goal()) == 0.0f;
    }

    public static void startActivityFor(Context context, Intent intent) {
        // The first matching base class picks the launch method; any other context falls back to a
        // plain startActivity.
        if (context instanceof JDBaseFragmentActivty) {
            ((JDBaseFragmentActivty) context).startPageForward(intent);
        } else if (context instanceof JDBaseActivity) {
            ((JDBaseActivity) context).startPage(intent);
        } else {
            context.startActivity(intent);
        }
    }
}
