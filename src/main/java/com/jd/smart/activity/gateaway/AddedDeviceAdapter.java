/*
 * Lists devices already added to a gateway, one row per GetDeviceModel, each showing a fixed added
 * label and the device MAC. Each row also has an option control whose click goes to
 * BindClickListener with that row's model. The adapter offers two exits that replace the hosting
 * activity: openRepeatBind opens RepeatBindUI with a BatchActiveModel, and backToDetail deletes a
 * cached log file for the given feed id and then reopens ModelDetailActivity. The context passed
 * in must be a JDBaseActivity, because it is cast to one and used to start and finish pages.
 */
package com.jd.smart.activity.gateaway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.adapter.ArrayListAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.model.gateaway.BatchActiveModel;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.PreferenceUtil;

import java.io.File;

public class AddedDeviceAdapter extends ArrayListAdapter<GetDeviceModel> {
    JDBaseActivity activity;
    GateMsgModel gateMsg;
    GWScanResultFragment fragment;
    private LayoutInflater inflater;

    public AddedDeviceAdapter(GateMsgModel gateMsg, Context context, GWScanResultFragment fragment) {
        super(context);
        this.gateMsg = gateMsg;
        activity = (JDBaseActivity) context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
    }

    public void openRepeatBind(BatchActiveModel batchActiveModel) {
        Intent it = new Intent(activity, RepeatBindUI.class);
        it.putExtra("data", batchActiveModel);
        activity.startPage(it);
        activity.finish();
    }

    public void backToDetail(String feedId) {
        File logPath = new File(activity.getCacheDir().getPath(), "logs");
        // The cache file name joins the stored user pin (empty when none is saved), the feed id
        // and a URL constant with underscores, then passes the result through AesKeyUtil.encrypt.
        // Only the file for this user and this feed is removed.
        String logName = (String) PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "") + "_" + feedId + "_" + ApiUrls.getStreamsAndH5InfoUrl;
        File logFile = new File(logPath.getAbsolutePath() + File.separator + AesKeyUtil.encrypt(logName));
        if (logFile.exists()) {
            logFile.delete();
        }

        Intent i = new Intent(activity, ModelDetailActivity.class);
        i.putExtra("feed_id", feedId);
        // Any ModelDetailActivity already on the stack is finished before the new one starts, so
        // the detail page opened with this feed id replaces it rather than sitting above it.
        Activity destinationActivity = ActivityStackManager.getInstance().findActivity(ModelDetailActivity.class);
        if (destinationActivity != null) {
            destinationActivity.finish();
        }

        activity.startPage(i);
        activity.finish();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddedDeviceHolder holder;
        // A recycled row is reused only when it carries a holder tag; otherwise a fresh row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (AddedDeviceHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.device_add_item, null);

            holder = (new AddedDeviceHolder(convertView));

            convertView.setTag(holder);
        }

        final GetDeviceModel model = getList().get(position);
        holder.addedText.setText("已添加设备");
        holder.macText.setText("设备编码：" + model.getMac());
        // A new listener is set on every bind, because a recycled row would otherwise keep the
        // listener for the model it showed before.
        holder.optionText.setOnClickListener(new BindClickListener(this, model));
        return convertView;
    }

    static class AddedDeviceHolder {
        TextView addedText;
        TextView macText;
        ProgressBar progressBar;
        TextView optionText;
        RelativeLayout container;

        AddedDeviceHolder(View view) {
            container = (RelativeLayout) view.findViewById(R.id.rl_container);
            addedText = (TextView) view.findViewById(R.id.is_add);
            macText = (TextView) view.findViewById(R.id.device_mac);
            progressBar = (ProgressBar) view.findViewById(R.id.add_progress);
            optionText = (TextView) view.findViewById(R.id.device_opt);
            optionText.setVisibility(View.VISIBLE);
        }
    }
}
