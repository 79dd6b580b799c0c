package com.jd.smart.activity.adddevice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.dev.ScanDeviceModel;

/**
 * Tells the user that a scanned device is already bound. It shows three label and value rows: the
 * device name, its feed id and the first bound user. A button opens a prompt dialog whose cancel
 * and confirm actions go to RepeatBindDismissListener and RepeatBindOpenLinkListener. The scan
 * model comes from the arguments in onCreate, and onCreateView needs it to be non-null with at
 * least one bound user.
 */
public class RepeatBindFragment extends JDBaseFragment implements
        View.OnClickListener {

    /**
     * Public so the dialog listeners in this package can read the scanned device.
     */
    public ScanDeviceModel scanModel;

    public static RepeatBindFragment newInstance(ScanDeviceModel scanModel) {
        RepeatBindFragment fragment = new RepeatBindFragment();
        Bundle args = new Bundle();
        args.putSerializable("scanmodel", scanModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                activity.onBackPressed();
                break;
            case R.id.connect_sp:
                // The dialog title is set before show, while the button texts and listeners are
                // set after it.
                PromptDialog d = new PromptDialog(getActivity(), R.style.jdPromptDialog);
                d.title = "";
                d.show();
                d.setCancelText("");
                d.setConfirmText("");
                // Both listeners receive the dialog instance so they can dismiss it.
                d.setCancelListener(new RepeatBindDismissListener(RepeatBindFragment.this, d));
                d.setConfirmListener(new RepeatBindOpenLinkListener(RepeatBindFragment.this, d));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, scanModel stays null and onCreateView cannot fill the rows.
            scanModel = (ScanDeviceModel) bundle.getSerializable("scanmodel");
        }
    }

    /**
     * Fills the fixed description and the three info rows from the scan model.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_repeat_bind, null);
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        view.findViewById(R.id.connect_sp).setOnClickListener(this);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        desc.setText(getResources().getString(R.string.repeatebind_prompt));
        ((TextView) view.findViewById(R.id.tv_title)).setText(
                "");
        // labels, texts and multiIds are parallel arrays indexed together by the loop below.
        String labels[] = {"", "", ""};
        // The feed id is turned into text by concatenation; only the first entry of the
        // bound-users array is shown.
        String texts[] = {scanModel.getName(), scanModel.getFeedid() + "",
                scanModel.getBind_users()[0]};
        int multiIds[] = {R.id.layout_1, R.id.layout_2, R.id.layout_3};
        // The loop bound of 3 matches the length of all three arrays.
        for (int i = 0; i < 3; i++) {
            TextView text1, text2;
            View layout = view.findViewById(multiIds[i]);
            text1 = ((TextView) layout.findViewById(R.id.txt_1));
            text2 = ((TextView) layout.findViewById(R.id.txt_2));
            text1.setText(labels[i]);
            text2.setText(texts[i]);
        }
        return view;
    }
}
