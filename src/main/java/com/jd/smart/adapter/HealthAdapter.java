/*
 * Binds HealthModel records to health summary rows, picking the title, value text, colour, date
 * and target activity from each record's type code. getView reuses row views through a ViewHolder
 * tag and fills the row for its type. It then attaches an IntentClickListener2 that carries the
 * chosen intent, which is null for placeholder and unknown types, and a needLogin flag.
 * launchIfOwnerBound starts an intent at once when a cached owner profile exists; otherwise it
 * posts a user-detail request and hands the context and intent to OwnerMsgHandler.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.BloodPressureActivity;
import com.jd.smart.activity.BloodSugarActivity;
import com.jd.smart.activity.BodyFatActivity;
import com.jd.smart.activity.SleepActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.HealthModel;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.SerializedPrefUtil;

import java.text.DecimalFormat;

import org.apache.http.entity.StringEntity;

public class HealthAdapter extends ArrayListAdapter<HealthModel> {

    public HealthAdapter(Context context) {
        super(context);
    }

    /**
     * Reads the serialized OwnerMsgModel stored under "owner_msg" / "owner_profile". The intent
     * starts immediately only when that object is non-null and isExist() is true, and the return
     * then skips the network request.
     */
    public static void launchIfOwnerBound(Intent i, Context context) {
        OwnerMsgModel om = (OwnerMsgModel) SerializedPrefUtil.getObject(context, "owner_msg", "owner_profile");
        if (om != null && om.isExist()) {
            context.startActivity(i);
            return;
        }
        // No owner profile cached yet: fetch it first, the handler starts the intent
        HttpUtils.post(ApiUrls.getUserDetailUrl, (StringEntity) null, new OwnerMsgHandler(context, i));

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        // A row is inflated only when there is no recycled view or it has no tag. Otherwise the
        // cached holder is reused, so every view a type branch changes must be set again on each
        // bind.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_health, null);
            vh = new ViewHolder();
            vh.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            vh.valueDescView = (TextView) convertView.findViewById(R.id.value_desc);
            vh.valueView = (TextView) convertView.findViewById(R.id.value);
            vh.waitingView = convertView.findViewById(R.id.img_waiting);
            vh.deviceNameView = (TextView) convertView.findViewById(R.id.device_name);
            vh.dateView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The record is fetched once, but the type is read again from the list; both come from the
        // same position.
        final HealthModel health = list.get(position);
        final String type = list.get(position).getType();
        // i is final and each branch assigns it exactly once. The last else gives unknown types a
        // null intent, so the click listener also gets null for them.
        final Intent i;
        // Stays false for every type except "5".
        boolean needLogin = false;
        vh.waitingView.setVisibility(View.GONE);
        if (type.equals("1")) {
            vh.titleView.setText("血糖");
            // An empty value shows as "0" both in the description and in the large value text.
            vh.valueDescView.setText(Html.fromHtml("上次测量<font color='#ff7e1f'>" + (TextUtils.isEmpty(health.getValue()) ? "0" : health.getValue()) + "</font>mmol/L"));
            if (TextUtils.isEmpty(health.getValue())) {
                vh.valueView.setText("0");
            } else {
                vh.valueView.setText(health.getValue());
            }
            vh.valueView.setTextColor(context.getResources().getColor(R.color.blood));
            i = new Intent(context, BloodSugarActivity.class);
            i.putExtra("deviceId", health.getDeviceId());
            // Converts the record time from an ISO-style pattern with a zone offset into a
            // month/day pattern for the date line.
            vh.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日", health.getTime()));
        }
        else if (type.equals("2")) {
            vh.titleView.setText("睡眠");
            String value = health.getValue();
            if (!TextUtils.isEmpty(value)) {
                // The stored value is in minutes and is divided by 60 to give hours: "450" gives
                // 7.5, which is formatted as "7.5".
                Float time = Float.valueOf(Float.parseFloat(value)) / 60;
                int t = time.intValue();
                // Unboxes the Float and compares it with the int widened to float. "480" gives 8.0
                // == 8, so the text becomes "8" with no decimal.
                if (time == t)
                    value = "" + t;
                else
                    value = new DecimalFormat("##0.0").format(time);
            } else {
                value = "0";
            }
            // The hours/minutes split works on the stored minutes: "450" gives 7 hours 30 minutes.
            // A non-numeric value throws NumberFormatException at the first parse.
            int sleepTime = (int) Float.parseFloat(TextUtils.isEmpty(health.getValue()) ? value : health.getValue());
            int hour = sleepTime / 60;
            int minute = sleepTime % 60;
            // The minutes part is added only when minute > 0, so "420" reads 7 hours with no
            // minutes segment.
            vh.valueDescView.setText(Html.fromHtml("已睡眠<font color='#7048c0'>" + hour + "</font>小时" + (minute > 0 ? ("<font color='#7048c0'>" + minute + "</font>分钟") : "")));
            vh.valueView.setText(value);
            vh.valueView.setTextColor(context.getResources().getColor(R.color.sleep));
            i = new Intent(context, SleepActivity.class);
            i.putExtra("deviceId", health.getDeviceId());
            vh.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日", health.getTime()));
        }
        else if (type.equals("4")) {
            vh.titleView.setText("血压");
            // The raw value is shown even when empty; only the description falls back to "0-0".
            vh.valueView.setText(health.getValue());
            vh.valueDescView.setText(Html.fromHtml("上次测量<font color='#fed10a'>" + (TextUtils.isEmpty(health.getValue()) ? "0-0" : health.getValue()) + "</font>mmHg"));
            vh.valueView.setTextColor(context.getResources().getColor(R.color.bloodpressure));
            i = new Intent(context, BloodPressureActivity.class);
            i.putExtra("deviceId", health.getDeviceId());
            vh.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日", health.getTime()));
        }
        else if (type.equals("5")) {
            vh.titleView.setText("体重体脂");
            if (TextUtils.isEmpty(health.getValue())) {
                vh.valueView.setText("0");
            } else {
                vh.valueView.setText(health.getValue());
            }
            vh.valueDescView.setText(Html.fromHtml("体重<font color='#bb43d9'>" + (TextUtils.isEmpty(health.getValue()) ? "0" : health.getValue()) + "</font>KG"));
            vh.valueView.setTextColor(context.getResources().getColor(R.color.weight));
            i = new Intent(context, BodyFatActivity.class);
            i.putExtra("deviceId", health.getDeviceId());
            vh.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日", health.getTime()));
            // Type "5" is the only branch that sets needLogin, which is handed to the click
            // listener.
            needLogin = true;
        }
        else if (type.equals("6")) {
            vh.titleView.setText("儿童位置");
            vh.valueView.setText(health.getValue());
            vh.valueDescView.setText(Html.fromHtml("离学校<font color='#00d8cb'>" + health.getValue() + "</font>公里"));
            vh.valueView.setTextColor(context.getResources().getColor(R.color.childpoint));
            // The waiting marker is made visible for placeholder types; it is hidden before the
            // branches so a recycled row does not keep it for later types.
            vh.waitingView.setVisibility(View.VISIBLE);
            vh.dateView.setText("敬请期待");
            i = null;
        }
        else if (type.equals("7")) {
            vh.titleView.setText("孕期");
            vh.valueView.setText(health.getValue());
            vh.valueDescView.setText(Html.fromHtml("宝宝平均心率<font color='#ff4a8e'>" + health.getValue() + "</font>次/分"));
            vh.valueView.setTextColor(context.getResources().getColor(R.color.yunqi));
            vh.waitingView.setVisibility(View.VISIBLE);
            vh.dateView.setText("敬请期待");
            i = null;
        }
        else if (type.equals("8")) {
            vh.titleView.setText("心电");
            vh.valueView.setText(health.getValue());
            vh.valueDescView.setText("心电正常");
            vh.valueView.setTextColor(context.getResources().getColor(R.color.heartstep));
            vh.waitingView.setVisibility(View.VISIBLE);
            vh.dateView.setText("敬请期待");
            i = null;
        }
        else if (type.equals("9")) {
            vh.titleView.setText("体温");
            vh.valueView.setText(health.getValue());
            vh.valueDescView.setText("体温正常");
            vh.valueView.setTextColor(context.getResources().getColor(R.color.bodytem));
            vh.dateView.setText("敬请期待");
            vh.waitingView.setVisibility(View.VISIBLE);
            i = null;
        } else {
            i = null;
        }
        // A non-empty nickname takes precedence over the device name.
        if (TextUtils.isEmpty(health.getNickName()))
            vh.deviceNameView.setText(health.getDeviceName());
        else
            vh.deviceNameView.setText(health.getNickName());
        // Applies the font at index 0 from FontLoader to the value text on every bind.
        vh.valueView.setTypeface(FontLoader.loadFont(context, 0));
        // A new listener is created on each bind, so a recycled row never keeps the intent or
        // login flag of the row it showed before.
        convertView.setOnClickListener(new IntentClickListener2(this, i, needLogin));
        return convertView;
    }

    /**
     * Caches the six child views, which are looked up once per inflated row.
     */
    static class ViewHolder {
        TextView titleView;
        TextView valueDescView;
        TextView valueView;
        View waitingView;
        TextView deviceNameView;
        TextView dateView;
    }
}
