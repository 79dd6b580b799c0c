/*
 * Binds each HealthModel in the adapter's list to a reusable health card row, picking the title,
 * value text, colour, date and click target from the model's type code. getView inflates
 * item_health only when the recycled view lacks a ViewHolder tag, fills the cached child views in
 * one type branch, and installs a new IntentClickListener built from the chosen Intent and
 * owner-check flag. Types 1, 2, 4 and 5 open a detail activity with the deviceId, while types 6 to
 * 9 get no Intent and a fixed date text. launchWithOwnerCheck starts an Intent at once when a
 * stored owner profile exists, otherwise it first posts a user detail request.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

/**
 * Items and the context come from the list and context fields of ArrayListAdapter; this subclass
 * only builds the rows.
 */
public class MotionPlanAdapter extends ArrayListAdapter<HealthModel> {

    public MotionPlanAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Defers to the base count, so there is one row per HealthModel in the list.
        return super.getCount();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is reused only when it carries a ViewHolder tag; otherwise a fresh item_health
        // layout is inflated, and its children are looked up once and cached on it.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_health, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.valueDescView = (TextView) convertView.findViewById(R.id.value_desc);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            holder.waitingView = convertView.findViewById(R.id.img_waiting);
            holder.deviceNameView = (TextView) convertView.findViewById(R.id.device_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // model and list.get(position) are the same element; its type string alone selects the
        // branch below.
        HealthModel model = list.get(position);
        String type = list.get(position).getType();
        // intent stays null for types 6 to 9 and for any type code no branch matches.
        Intent intent = null;
        // whether the owner profile must be present before opening the detail screen
        boolean flag = false;
        holder.waitingView.setVisibility(View.GONE);
        // For type 1, an empty value shows as 0 in both the large value view and the description.
        if (type.equals("1")) { // 血糖
            holder.titleView.setText("血糖");
            holder.valueDescView.setText(Html.fromHtml("上次测量<font color='#ff7e1f'>"
                    + (TextUtils.isEmpty(model.getValue()) ? "0" : model.getValue())
                    + "</font>mmol/L"));
            if (TextUtils.isEmpty(model.getValue())) {
                holder.valueView.setText("0");
            } else {
                holder.valueView.setText(model.getValue());
            }
            holder.valueView.setTextColor(context.getResources().getColor(R.color.blood));
            intent = new Intent(context, BloodSugarActivity.class);
            intent.putExtra("deviceId", model.getDeviceId());

            // The time is parsed as date, T, time and a numeric zone offset, and only month and
            // day are shown.
            holder.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日",
                            model.getTime()));

        } else if (type.equals("2")) { // 睡眠
            holder.titleView.setText("睡眠");
            String viewStr = "";
            if (!TextUtils.isEmpty(model.getValue())) {
                // The stored value is in minutes and is shown in hours: 480 gives 8, and 500 gives
                // 8.333, formatted with one decimal as 8.3.
                Float value = Float.parseFloat(model.getValue());
                value = Float.valueOf(value / 60);
                int valueInt = (int) value.floatValue();
                // The Float is unboxed and compared with its truncated int, so only whole-hour
                // values skip the decimal format.
                if (value == valueInt) {
                    viewStr += valueInt;
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                    viewStr += decimalFormat.format(value);
                }
            } else {
                viewStr = "0";
            }
            // The description is split from the stored minutes, so 450 minutes reads 7 hours 30
            // minutes.
            int minite = TextUtils.isEmpty(model.getValue()) ? 0 : (int) Float.parseFloat(model.getValue());
            int hour = minite / 60;
            minite -= hour * 60;

            holder.valueDescView.setText(Html.fromHtml("已睡眠<font color='#7048c0'>" + hour + "</font>小时"
                    + (minite > 0 ? "<font color='#7048c0'>" + minite + "" +
                    "</font>分钟" : "")));
            holder.valueView.setText(viewStr);
            holder.valueView.setTextColor(context.getResources().getColor(R.color.sleep));
            intent = new Intent(context, SleepActivity.class);
            intent.putExtra("deviceId", model.getDeviceId());
            holder.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日",
                            model.getTime()));

        } else if (type.equals("4")) { // 血压
            holder.titleView.setText("血压");
            // Type 4 shows the value exactly as stored; only the description puts 0-0 in place of
            // an empty value.
            holder.valueView.setText(model.getValue());

            holder.valueDescView.setText(Html.fromHtml("上次测量<font color='#fed10a'>"
                    + (TextUtils.isEmpty(model.getValue()) ? "0-0" : model.getValue())
                    + "</font>mmHg"));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.bloodpressure));
            intent = new Intent(context, BloodPressureActivity.class);
            intent.putExtra("deviceId", model.getDeviceId());
            holder.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日",
                            model.getTime()));

        } else if (type.equals("5")) { // 体重体脂
            holder.titleView.setText("体重体脂");
            if (TextUtils.isEmpty(model.getValue())) {
                holder.valueView.setText("0");
            } else {
                holder.valueView.setText(model.getValue());
            }
            holder.valueDescView.setText(Html.fromHtml("体重<font color='#bb43d9'>"
                    + (TextUtils.isEmpty(model.getValue()) ? "0" : model.getValue()) + "</font>KG"));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.weight));
            intent = new Intent(context, BodyFatActivity.class);
            intent.putExtra("deviceId", model.getDeviceId());
            holder.dateView.setText(DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "MM月dd日",
                            model.getTime()));

            // Only the type 5 branch sets flag, so body-fat rows are the only ones that pass true
            // to IntentClickListener.
            flag = true;
        } else if (type.equals("6")) { // 儿童位置

            // Types 6 to 9 show the raw value without an empty check, leave intent null and
            // replace the date with fixed text.
            holder.titleView.setText("儿童位置");
            holder.valueView.setText(model.getValue());

            holder.valueDescView.setText(Html.fromHtml("离学校<font color='#00d8cb'>"
                    + model.getValue()
                    + "</font>公里"));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.childpoint));
            // Rows from type 6 onward set the waiting marker to VISIBLE; it is hidden by default
            // before the branches so recycled views reused for types 1 to 5 do not show it.
            holder.waitingView.setVisibility(View.VISIBLE);
            holder.dateView.setText("敬请期待");
        } else if (type.equals("7")) { // 孕期

            holder.titleView.setText("孕期");
            holder.valueView.setText(model.getValue());

            holder.valueDescView.setText(Html.fromHtml("宝宝平均心率<font color='#ff4a8e'>" + model
                    .getValue()
                    + "</font>次/分"));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.yunqi));
            holder.waitingView.setVisibility(View.VISIBLE);
            holder.dateView.setText("敬请期待");
        } else if (type.equals("8")) { // 心电
            holder.titleView.setText("心电");

            holder.valueView.setText(model.getValue());

            holder.valueDescView.setText("心电正常");
            holder.valueView.setTextColor(context.getResources().getColor(R.color.heartstep));

            holder.waitingView.setVisibility(View.VISIBLE);
            holder.dateView.setText("敬请期待");
        } else if (type.equals("9")) { // 体温
            holder.titleView.setText("体温");
            holder.valueView.setText(model.getValue());
            holder.valueDescView.setText("体温正常");
            holder.valueView.setTextColor(context.getResources().getColor(R.color.bodytem));
            holder.dateView.setText("敬请期待");
            holder.waitingView.setVisibility(View.VISIBLE);

        }

        // A non-empty nickname takes priority; otherwise the device name is shown.
        holder.deviceNameView.setText(TextUtils.isEmpty(model.getNickName()) ? model.getDeviceName() : model.getNickName());
        // Font index 0 is loaded on every bind and applied only to the value text.
        Typeface font = FontLoader.loadFont(context, 0);
        holder.valueView.setTypeface(font);
        // A new listener is set on every bind, so a recycled row never keeps the Intent or flag of
        // the item it showed before.
        convertView.setOnClickListener(new IntentClickListener(this, intent, flag));
        return convertView;
    }

    /**
     * Holds the child views of one item_health row, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView titleView;
        TextView valueView;
        TextView valueDescView;
        View waitingView;
        TextView deviceNameView;
        TextView dateView;
    }

    // Opens the screen directly when the owner profile is stored, otherwise loads it first.
    public static void launchWithOwnerCheck(Intent intent, Context context) {

        // The profile is read back as a serialized object from preferences under the owner_msg and
        // owner_profile keys; a null result and isExist() returning false both count as missing.
        OwnerMsgModel ownerMsg = (OwnerMsgModel) SerializedPrefUtil.getObject(context,
                "owner_msg", "owner_profile");
        if (null != ownerMsg && ownerMsg.isExist()) {
            context.startActivity(intent);
        } else {
            // The request is posted with no body, and the context and Intent are handed to
            // OwnerMsgResponseHandler, which receives the response.
            HttpUtils.post(ApiUrls.getUserDetailUrl, (StringEntity) null, new OwnerMsgResponseHandler(context,
                    intent));
        }

    }

}
