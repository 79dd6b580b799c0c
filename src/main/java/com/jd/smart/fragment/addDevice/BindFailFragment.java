/*
 * Shows the failure step of the binding pager: a tip passed to newInstance appears in tv_tips.
 * When the page is shown, the host activity's shared action button is re-enabled with an
 * acknowledgment label. Tapping tv_other opens a help page in a web view activity.
 */
package com.jd.smart.fragment.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.ModelProductWebviewActivity;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/*
    配网=>WIFI失败
 */
public class BindFailFragment extends BindStepFragment implements View.OnClickListener {

    /**
     * The tip is kept in the arguments bundle under "tips", so it survives fragment recreation;
     * onViewCreated reads it back from there.
     */
    public static BindFailFragment newInstance(String tips) {
        BindFailFragment fragment = new BindFailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tips", tips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_bindfail_layout, null);
    }

    @Override
    public void onPageShown(int position) {

        // Acts only when this page's layout holds tv_other. tv_action belongs to the host
        // activity, so it is looked up there rather than in rootView.
        if (findContentView(R.id.tv_other) != null) {
            TextView textView = (TextView) getActivity().findViewById(R.id.tv_action);
            textView.setEnabled(true);
            textView.setText("嗯，已了解");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_other:
                MobJaAgentProxy.onEvent(activity, "weilian_201607053|38");
                Intent intent = new Intent(activity, ModelProductWebviewActivity.class);
                intent.putExtra("name", "配置帮助");
                intent.putExtra("url", "http://smarthome.example/static/wifi_config_help.html");
                startPageForward(intent);
                break;

        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        TextView textView = (TextView) findContentView(R.id.tv_tips);
        textView.setText(getArguments().getString("tips"));
        findContentView(R.id.tv_other).setOnClickListener(this);

    }
}
