/*
 * Shows a gateway's scanned devices in two lists, not yet added and added, using lists passed in
 * through the fragment arguments. onCreateView inflates the layout once and reuses it.
 * refreshLists sets each prompt's text and each section's visibility from the size of its list.
 * onDeviceAdded, called back through DeviceActionListener, moves one device from the first list to
 * the second and redraws both.
 */
package com.jd.smart.activity.gateaway;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.gateaway.util.DeviceActionListener;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;

public class GWScanResultFragment extends JDBaseFragment implements
		View.OnClickListener ,DeviceActionListener{

	private TextView unaddPrompt, addPrompt, progressPrompt;
	private RelativeLayout progressLayout;
	private ProgressBar progressBar;
	private DeviceAddAdapter unaddAdapter;
	private AddedDeviceAdapter addedAdapter;
	private ListView unaddListView;
	private ListView addedListView;
	private ArrayList<GetDeviceModel> unaddedDevices;
	private ArrayList<GetDeviceModel> addedDevices;
	private GateMsgModel gateMsg;
	private static String KEY_UNADDED = "unadd";
	private static String KEY_ADDED = "add";
	private static String KEY_GATE_MSG = "gateMsgModel";

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, gateMsg and both lists stay null; refreshLists then hides both
		// sections, while onDeviceAdded needs both lists to be non-null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			gateMsg = (GateMsgModel) bundle.getSerializable(KEY_GATE_MSG);
			addedDevices = (ArrayList<GetDeviceModel>) bundle
					.getSerializable(KEY_ADDED);
			unaddedDevices = (ArrayList<GetDeviceModel>) bundle
					.getSerializable(KEY_UNADDED);
			CustomerToast.makeText(activity, "", 0).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call. Later calls return the same view
		// after detaching it from its previous parent, because a view that still has a parent
		// cannot be added to a new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.find_ui, null);
			((TextView) rootView.findViewById(R.id.tv_title)).setText("");
			rootView.findViewById(R.id.iv_left).setOnClickListener(this);
			unaddPrompt = (TextView) rootView.findViewById(R.id.unadd_prompt);
			addPrompt = (TextView) rootView.findViewById(R.id.add_prompt);
			unaddListView = (ListView) rootView.findViewById(R.id.lv_not_added);
			addedListView = (ListView) rootView.findViewById(R.id.lv_added);
			progressPrompt = (TextView) rootView
					.findViewById(R.id.progress_prompt);
			progressLayout = (RelativeLayout) rootView
					.findViewById(R.id.fu_progress_msg);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.fu_progressbar);

			unaddAdapter = new DeviceAddAdapter(gateMsg, activity,this);
			addedAdapter = new AddedDeviceAdapter(gateMsg, activity,this);
			unaddListView.setAdapter(unaddAdapter);
			addedListView.setAdapter(addedAdapter);

			refreshLists();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			activity.onBackPressed();
			break;
		}
	}

	

	/**
	 * Shows each prompt and list only when that list has entries; three unadded devices give the
	 * prompt 3个可以连接的设备 (3 devices that can be connected). It then hands both lists to their
	 * adapters and registers this fragment as the unadded adapter's listener.
	 */
	public void refreshLists() {

		if (unaddedDevices == null || unaddedDevices.isEmpty()) {
			unaddPrompt.setVisibility(View.GONE);
			unaddListView.setVisibility(View.GONE);
		} else {
			unaddPrompt.setVisibility(View.VISIBLE);
			unaddPrompt.setText(unaddedDevices.size() + "个可以连接的设备");
			unaddListView.setVisibility(View.VISIBLE);
		}

		if (addedDevices == null || addedDevices.isEmpty()) {
			addPrompt.setVisibility(View.GONE);
			addedListView.setVisibility(View.GONE);
		} else {
			addPrompt.setVisibility(View.VISIBLE);
			addPrompt.setText(addedDevices.size() + "个已添加的设备");
			addedListView.setVisibility(View.VISIBLE);
		}
		unaddAdapter.setList(unaddedDevices);
		unaddAdapter.setListener(this);
		addedAdapter.setList(addedDevices);
		unaddAdapter.notifyDataSetChanged();
		addedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDeviceAdded(GetDeviceModel device) {

		// Matches with equals and breaks right after the remove, because continuing the for-each
		// over the changed list would throw ConcurrentModificationException. With no match, both
		// lists stay unchanged and only the views are refreshed.
		for (GetDeviceModel got : unaddedDevices) {
			if (got.equals(device)) {
				addedDevices.add(got);
				unaddedDevices.remove(got);
				break;
			}
		}
		if (unaddedDevices.isEmpty()) {
			unaddListView.setVisibility(View.GONE);
			unaddPrompt.setVisibility(View.GONE);
		} else {
			unaddPrompt.setVisibility(View.VISIBLE);
			unaddPrompt.setText(unaddedDevices.size() + "个可以连接的设备");
			unaddListView.setVisibility(View.VISIBLE);
		}

		if (addedDevices.isEmpty()) {
			addedListView.setVisibility(View.GONE);
			addPrompt.setVisibility(View.GONE);
		} else {
			addPrompt.setVisibility(View.VISIBLE);
			addPrompt.setText(addedDevices.size() + "个已添加的设备");
			addedListView.setVisibility(View.VISIBLE);
		}

		unaddAdapter.setList(unaddedDevices);
		addedAdapter.setList(addedDevices);
		unaddAdapter.notifyDataSetChanged();
		addedAdapter.notifyDataSetChanged();
	}
}
