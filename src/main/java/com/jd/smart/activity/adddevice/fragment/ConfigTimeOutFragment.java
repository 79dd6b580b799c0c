/*
 * Screen shown when device configuration times out. It offers three actions: going back, opening
 * online customer service, and opening a Wi-Fi configuration help page in a web view. The product
 * model is read from the arguments in onCreate, and the three click targets are wired in
 * onCreateView to this fragment's onClick.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.ModelProductWebviewActivity;
import com.jd.smart.activity.OnlineServiceActivity;
import com.jd.smart.model.ProductModel;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

public class ConfigTimeOutFragment extends JDBaseFragment implements
        View.OnClickListener {

    ProductModel productModel;
    View rootView;

    /**
     * Key shared by newInstance and onCreate for the serialized product model.
     */
    private static String PRODUCT_MODEL_KEY = "data_productmodel";

    public static ConfigTimeOutFragment newInstance(ProductModel productModel) {
        ConfigTimeOutFragment fragment = new ConfigTimeOutFragment();
        Bundle args = new Bundle();
        args.putSerializable(PRODUCT_MODEL_KEY, productModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dispatches on the clicked view's id; ids other than the three wired in onCreateView do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                activity.onBackPressed();
                break;
            case R.id.tv_online_service:
                // Opens the online service chat for the host activity.
                OnlineServiceActivity.startOnlineChat(activity, "");
                break;
            case R.id.btn_web:
                // The analytics event is recorded before the help page is opened.
                MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|23");
                Intent intent = new Intent(activity,
                        ModelProductWebviewActivity.class);
                // The web view activity receives a display name and the help page address as
                // intent extras.
                intent.putExtra("name", "");
                intent.putExtra("url", "http://web.devices.example/static/wch20150416/wifi_config_help.html");
                startPageForward(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, productModel stays null.
        if (bundle != null) {
            productModel = (ProductModel) bundle.getSerializable(PRODUCT_MODEL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in rootView, and the three click targets are wired to this
        // fragment.
        rootView = inflater.inflate(R.layout.configtimeout_fragment, null);
        rootView.findViewById(R.id.iv_left).setOnClickListener(this);
        rootView.findViewById(R.id.btn_web).setOnClickListener(this);
        rootView.findViewById(R.id.tv_online_service).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(
                "");
        return rootView;
    }

}
