/*
 * Shows the retry page after a failed binding. When the page is shown, the host's shared action
 * button becomes enabled and tagged "fail", with a label chosen from the config type and the retry
 * flag. Its two links open an online service chat or a feedback screen filled in with the product
 * and bind details.
 */
package com.jd.smart.fragment.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.FeedbackActivity;
import com.jd.smart.activity.OnlineServiceActivity;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.jdlink.model.ConfigParams;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/*
    配网失败=>重新配网
 */
public class ReBindFragment extends BindStepFragment implements OnClickListener {

    public static BindStepFragment newInstance() {
        return new ReBindFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_rebind_layout, null);
    }

    @Override
    public void onPageShown(int position) {

        // Acts only when this page's layout has tv_online_service. tv_action belongs to the host
        // activity and is shared by all steps, so each shown page sets its own state on it.
        if (findContentView(R.id.tv_online_service) != null) {
            TextView textView = (TextView) getActivity().findViewById(R.id.tv_action);
            textView.setEnabled(true);

            ConfigParams configParams = ((AddDeviceActivity) getActivity()).getConfigParams();
            textView.setTag("fail");
            // Config type "1115" labels its first failure differently: before a retry it offers
            // another method, after a retry it says try again. Every other type always says try
            // again.
            if (configParams.productModel.getConfig_type().equals("1115")) {
                if (configParams.isRetry) {
                    textView.setText("再试一次");
                } else {
                    textView.setText("尝试其他办法");
                }
            } else {
                textView.setText("再试一次");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_online_service:
                MobJaAgentProxy.onEvent(activity, "weilian_201607053|41");
                // Opens the chat with a fixed entry code.
                OnlineServiceActivity.startOnlineChat(activity, "jdwl_app_pzcs");
                break;
            case R.id.tv_feedback:
                MobJaAgentProxy.onEvent(activity, "weilian_201607054|17");
                AddDeviceActivity addDeviceActivity = (AddDeviceActivity) getActivity();
                ConfigParams params = addDeviceActivity.getConfigParams();
                Intent intent = new Intent(activity, FeedbackActivity.class);
                // The feedback screen receives the bind type, product uuid and product name from
                // the host's config params.
                intent.putExtra("bindType", params.bindType);
                intent.putExtra("product_uuid", params.productModel.getProduct_uuid());
                intent.putExtra("product_name", params.productModel.getName());
                // recTime is added only when the activity's getConfigUploader returns non-null. It is
                // then called a second time to read the record time.
                if (addDeviceActivity.getConfigUploader() != null) {
                    long duration = addDeviceActivity.getConfigUploader().getRecTime();
                    intent.putExtra("recTime", duration);
                }
                startPageForward(intent);
                break;
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Both links are wired here because the content view exists only after the base
        // onCreateView has run.
        findContentView(R.id.tv_online_service).setOnClickListener(this);
        findContentView(R.id.tv_feedback).setOnClickListener(this);
    }
}
