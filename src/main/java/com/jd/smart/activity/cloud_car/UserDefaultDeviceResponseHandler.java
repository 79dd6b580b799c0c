/*
 * Handles the set-default request sent when a car row is tapped. It keeps the tapped row view and
 * its item so it can update that row in place once ApiResponseHandler accepts the response.
 * Loading is shown while the request runs, and each stage is logged under userDefaultDevice.
 * Failures are logged and shown as a toast, leaving the row unchanged.
 */
package com.jd.smart.activity.cloud_car;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;

class UserDefaultDeviceResponseHandler extends TextResponseHandler
{
    final CarDeviceActivity activity;

    final DevDetailModel model;

    /**
     * Must be the RelativeLayout row that holds choose_image and item_name, because onSuccess
     * casts it and looks those views up.
     */
    final View itemView;

    UserDefaultDeviceResponseHandler(CarDeviceActivity activity, View itemView,
            DevDetailModel model)
    {
        this.activity = activity;
        this.itemView = itemView;
        this.model = model;

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable)
    {
        JdLog.logAndPersist("userDefaultDevice", "" + responseString);
        CustomerToast.makeText(activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        JdLog.logAndPersist("userDefaultDevice", "");
        JDBaseActivity.hideLoading(activity);
    }

    @Override
    public void onStart()
    {
        JDBaseActivity.showLoading(activity);
        super.onStart();
        JdLog.logAndPersist("userDefaultDevice", "");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        JdLog.logAndPersist("userDefaultDevice", "" + responseString);
        if (ApiResponseHandler.handleApiResult(activity, responseString))
        {
            RelativeLayout v = (RelativeLayout)itemView;
            ImageView chooseImage = (ImageView)v.findViewById(R.id.choose_image);
            TextView tx = (TextView)v.findViewById(R.id.item_name);
            // Toggles the item. A checked item goes back to its plain name with the mark hidden.
            // An unchecked one gets the enabled suffix and the mark shown. onItemClick clears the
            // flag on all items before sending, so the tapped item is unchecked at send time and
            // normally takes the enabled branch.
            if (model.isCheck())
            {
                tx.setText(Html.fromHtml(model.getDevice_name()));
                model.setCheck(false);
                chooseImage.setVisibility(View.GONE);
            }
            else
            {
                // Html.fromHtml renders the appended line break and coloured label under the
                // device name.
                tx.setText(Html.fromHtml(model.getDevice_name()
                        + "<br/><font color='#0085b200'>已启用 </font>"));
                model.setCheck(true);
                chooseImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
