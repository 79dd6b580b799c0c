/*
 * A screen that loads the user's orders and lets them pick one to discuss in chat. `onCreateView`
 * builds the views, attaches an `OrderListPacketListener` to its own `PacketSender`, and sends the
 * request at once with the `pin` and `aid` from `ForegroundAppSetting`. A failed send swaps the
 * list for a reload panel. Between resume and pause, chat-type packets arriving through the
 * registered broadcast receiver trigger sound and vibration according to the user's settings.
 * Picking an order stores it and asks the host activity to switch to chat.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AlertSettingsHelper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.net.request.PacketSender;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.OrderListAdapter;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.utils.AlertPlayer;
import com.jd.smart.R;

/**
 * 订单列表
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PacketListener {

    ListView ordersListView;
    OrderListAdapter ordersAdapter;
    /**
     * One sender per fragment. Its listener is set in `onCreateView` before the first send.
     */
    PacketSender requestSender = new PacketSender();
    RelativeLayout reloadLayout;
    private ViewByWatchConnectivity netView;
    private TextView titleText;
    private String tag = "OrderListFragment";
    /**
     * Gates alert playback; it is cleared on pause and set again on resume.
     */
    private boolean resumed = true;
    private View titleLeftButton;

    private ForegroundAppSetting appSetting;
    /**
     * Registered as a broadcast receiver on every resume and unregistered in `onDestroy`.
     */
    private ForegroundPacketListenerBroadcast packetListener = new ForegroundPacketListenerBroadcast();
    private Button reloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "OrderListFragment.onCreateView() ------>");
        View view = inflater.inflate(R.layout.jd_dongdong_sdk_order_layout, container, false);
        
        Log.d(tag, "OrderListFragment.initView() ------>");
        appSetting = ForegroundAppSetting.getInstance();
        titleLeftButton = view.findViewById(R.id.jd_dongdong_sdk_title_left_btn);
        titleLeftButton.setOnClickListener(this);
        ordersListView = (ListView) view.findViewById(R.id.jd_dongdong_sdk_lv_orders);
        ordersListView.setOnItemClickListener(this);
        netView = (ViewByWatchConnectivity) view.findViewById(R.id.jd_dongdong_sdk_net_view);
        titleText = (TextView) view.findViewById(R.id.jd_dongdong_sdk_title_text);
        titleText.setText("选择订单");
        reloadLayout = (RelativeLayout) view.findViewById(R.id.reload_rel);
        reloadButton = (Button) view.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(this);

        // Sets the offline banner from the connectivity state at creation; later changes arrive
        // through `onNetworkConnected` and `onNetworkDisconnected`.
        if (isNetworkAvailable(getActivity())) {
            netView.setVisibility(View.GONE);
        } else {
            netView.setVisibility(View.VISIBLE);
        }
        
        Log.d(tag, "OrderListFragment.initData() ------>");
        ordersAdapter = new OrderListAdapter(getActivity());
        ordersListView.setAdapter(ordersAdapter);
        ordersListView.setSelection(0);
        
        // The listener is installed before `loadOrders`, so the response to the first request has
        // a handler.
        OrderListPacketListener orderListPacketListener = new OrderListPacketListener(this);
        requestSender.setListener(orderListPacketListener);
        loadOrders();

        return  view;
    }

    /**
     * Resets the screen to list mode and sends the order request, leaving the progress dialog
     * showing after a successful send. Any exception from `prepare` or `send` closes the dialog
     * and shows the reload panel instead.
     */
    private void loadOrders() {
        reloadLayout.setVisibility(View.GONE);
        ordersListView.setVisibility(View.VISIBLE);

        try {
            requestSender.prepare();
            requestSender.pin = ForegroundAppSetting.getInstance().pin;
            requestSender.aid = ForegroundAppSetting.getInstance().aid;
            // `mainFragment`, the host activity reference from the base class, owns this dialog.
            this.mainFragment.progressDialog.show();
            requestSender.send();
        } catch (Exception e) {
            Log.e(tag, "loadOrders failed", e);
            this.mainFragment.progressDialog.dismiss();
            ordersListView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // If registering the receiver fails, the error is printed and the packet listener is still
        // registered.
        try {
            IntentFilter transFilter = new IntentFilter();
            transFilter.addAction("jd.im.sdk.packet.send");
            transFilter.addAction("jd.im.sdk.packet.receive");
            getActivity().registerReceiver(packetListener, transFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        packetListener.registerListener(this);
        resumed = true;
        ForegroundAppSetting.getInstance().getServiceManager().sendCommand(40);
        // Pending notifications are cleared whenever the order list comes to the foreground.
        new Notifier(getActivity()).cancelNotification();
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            // Cleared first, so alerts stop even if sending the pause command throws.
            resumed = false;
            ForegroundAppSetting.getInstance().getServiceManager().sendCommand(41);
        } catch (Exception e) {

        }
        super.onPause();
    }



    @Override
    public void onDestroy() {
        try {
			// Unregistering a receiver that was never registered throws, and that is ignored here.
			getActivity().unregisterReceiver(packetListener);
		} catch (Exception e) {
		}
        packetListener.unregisterListener(this);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each adapter item is an `IepOrderList.Body`. It becomes the current order in the
        // singleton, and its `orderid` is saved before the chat screen opens.
        IepOrderList.Body order = (IepOrderList.Body) parent.getItemAtPosition(position);
        ForegroundAppSetting.getInstance().orderList = order;
        AlertSettingsHelper.setOrderId(getActivity(), order.orderid);
        mainFragment.showFragment("ChatDialog");
    }

	@Override
	public final void onNetworkConnected() {
		netView.setVisibility(View.GONE);
	}

	@Override
	public final void onNetworkDisconnected() {
		 netView.setVisibility(View.VISIBLE);
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jd_dongdong_sdk_title_left_btn:
                // Closes the whole host activity, not just this screen.
                getActivity().finish();
                break;
            case R.id.reload_button:
                mainFragment.progressDialog.show();

                loadOrders();
                break;
        }
    }



    @Override
    public void onHandlePacketMsg(BaseMessage message) {
    	// Only answer, seller answer, chat, and file messages alert; null is ignored. Sound and
    	// vibration each need their own setting to equal 1 while resumed. For example, a
    	// `message_file` with sound 1 and vibrate 0 plays only the sound.
    	if (message != null && (message.type.equals("m_answer") || message.type.equals("m_answer_seller") || message.type.equals("message_chat") || message.type.equals("message_file"))) {
    		 if (AlertSettingsHelper.getSoundMode(getActivity(), appSetting.pin) == 1 && resumed) {
                 appSetting.playSound();
             }
             if (AlertSettingsHelper.getVibrateMode(getActivity(), appSetting.pin) == 1 && resumed) {
                 AlertPlayer.vibrate(getActivity());
             }
    	}
    }
}
