/*
 * Shows the message center: a fixed customer-service row sits above a list of message categories,
 * and a MsgLoader fills that list by calling back through the MsgCenterView methods (progress,
 * list, adapter, prompt layout). A local broadcast receiver updates the customer-service row's
 * unread badge, latest text and time whenever "get_num" or "get_content" is broadcast. A Timer
 * runs MsgCenterPollTask every TIME_THRESHOLD milliseconds. onStop cancels it and onResume builds
 * a new one. Each category row opens a detail page with request code 0, and coming back from any
 * of them reloads the messages.
 */
package com.jd.smart.activity.msg_center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.msg_center.util.MsgCAdapter;
import com.jd.smart.activity.msg_center.util.MsgCenterManager;
import com.jd.smart.activity.msg_center.util.MsgCenterModel;
import com.jd.smart.activity.msg_center.util.MsgCenterView;
import com.jd.smart.activity.msg_center.util.MsgLoader;
import com.jd.smart.config.AppState;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.NetworkUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息中心
 */
public class MsgCenterUI extends JDBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MsgCenterView {
    private TextView titleText;                      //title
    private ListView listView;                       //消息列表
    private TextView promptText;                     //无网络提示
    private LinearLayout promptLayout;               //无网络提示布局
    private IntentFilter intentFilter;               //广播过滤器
    private StatusReceiver receiver;                 //广播接受者
    private LocalBroadcastManager broadcastManager;  //广播管理器
    /**
     * Null whenever the activity has been stopped; onResume treats null as the signal to create a
     * new timer, because a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer refreshTimer;                      //定时器
    private MsgCAdapter adapter;                    //消息列表adapter;
    private MsgLoader msgLoader;                     //加载消息类

    //客服消息刷新定时器配置,在线客服消息拉取频率=10000毫秒
    public static final int TIME_THRESHOLD = 10000;
    /**
     * The customer-service row's views are kept as fields and also handed to StatusReceiver, which
     * rewrites them when broadcasts arrive.
     */
    private TextView numberText;
    private TextView titleItemText;
    private TextView subTitleText;  //信息
    private TextView timeText;

    /**
     * Must run after broadcastManager is assigned, since it registers the receiver; onCreate keeps
     * that order.
     */
    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("消息中心");
        promptLayout = (LinearLayout) findViewById(R.id.sm_title);
        promptText = (TextView) findViewById(R.id.sm_prompt);
        listView = (ListView) findViewById(R.id.ss_listview);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This row is added as a list header rather than an adapter item, so every adapter item is
        // shifted one position down in the ListView.
        View customerItem = inflater.inflate(R.layout.msg_center_item, null);
        customerItem.setBackgroundColor(Color.parseColor("#F8F8F8"));
        customerItem.setOnClickListener(new MsgCenterActionListener(MsgCenterUI.this));
        numberText = (TextView) customerItem.findViewById(R.id.mc_number);
        // A white background hides the count badge until a broadcast reports a positive number.
        numberText.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        titleItemText = (TextView) customerItem.findViewById(R.id.mc_title);
        titleItemText.setText("在线客服");
        subTitleText = (TextView) customerItem.findViewById(R.id.mc_sub_title);
        // Uses the last customer message cached in AppState, or the placeholder prompt when
        // nothing has been cached yet.
        subTitleText.setText(AppState.customerMsgContent.equals("") ? "点击查看您的客服消息" : AppState.customerMsgContent);
        timeText = (TextView) customerItem.findViewById(R.id.mc_time);
        MsgCenterManager.getInstance().showTime(AppState.customerMsgTime, timeText);
        ImageView imageView = (ImageView) customerItem.findViewById(R.id.mc_pic);
        imageView.setImageResource(R.drawable.kefu);
        // The header is added before setAdapter, which older Android list views require.
        listView.addHeaderView(customerItem);
        adapter = new MsgCAdapter(MsgCenterUI.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //初始化加载类
        msgLoader = new MsgLoader();
        // The loader needs both the context and this view set before loadMessages, since results
        // come back through the MsgCenterView methods.
        msgLoader.setContext((Context) MsgCenterUI.this);
        msgLoader.setView((MsgCenterView) MsgCenterUI.this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("get_num");
        intentFilter.addAction("get_content");
        // The receiver keeps only the three header views, not the activity itself.
        receiver = new StatusReceiver(numberText, subTitleText, timeText);
        // The receiver is registered here and unregistered in onDestroy.
        broadcastManager.registerReceiver(receiver, intentFilter);
        // When offline, the list is hidden, the prompt is shown instead and no load is attempted;
        // the polling timer below is still scheduled.
        if (!NetworkUtils.isNetworkAvailable(MsgCenterUI.this)) {
            Toast.makeText(this, "网络已断开，请查看网络", Toast.LENGTH_SHORT).show();
            promptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            promptText.setText("网络请求失败、请检查您的网络设置");
        } else {
            msgLoader.loadMessages();
        }
        //初始化定时器
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        TimerTask timerTask = new MsgCenterPollTask(MsgCenterUI.this);
        // Delay 0 runs the first poll at once, then once every 10000 ms.
        refreshTimer.schedule(timerTask, 0, TIME_THRESHOLD);
    }

    @Override
    public LinearLayout getPromptLayout() {
        return promptLayout;
    }

    @Override
    public void showProgress() {
        showLoading(MsgCenterUI.this);
    }

    @Override
    public void hideProgress() {
        hideLoading(MsgCenterUI.this);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public MsgCAdapter getMsgAdapter() {
        return adapter;
    }

    /**
     * Static, so it holds no reference to the activity. A "get_num" count above 0 shows the number
     * on the tip badge; for example num=3 shows "3". A count of 0, or a missing extra (which
     * defaults to 0), turns the badge background white.
     */
    static private class StatusReceiver extends BroadcastReceiver {
        private TextView numberView;
        private TextView contentView;
        private TextView timeView;

        public StatusReceiver(TextView n, TextView c, TextView t) {
            this.numberView = n;
            this.contentView = c;
            this.timeView = t;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("get_num")) {
                int number = intent.getIntExtra("num", 0);
                if (number > 0) {
                    numberView.setText(String.valueOf(number));
                    numberView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tip));
                } else {
                    numberView.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
                }
            } else if (action.equals("get_content")) {
                String content = intent.getStringExtra("content");
                String time = intent.getStringExtra("date");
                // An empty or missing content or date extra leaves the current header text
                // unchanged.
                if (!TextUtils.isEmpty(content)) {
                    contentView.setText(content.equals("") ? "点击查看您的客服消息" : content);
                }
                if (!TextUtils.isEmpty(time)) MsgCenterManager.getInstance().showTime(time, timeView);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page opened from onItemClick uses request code 0, so returning from any of them
        // refreshes the list.
        if (requestCode == 0) msgLoader.loadMessages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // When the main screen is not in the activity stack, it is started with CLEAR_TOP
                // before this page finishes, so the user lands on it.
                if (ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) == null) {
                    Intent intent = new Intent(this, MainFragmentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startPage(intent);
                }
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_msg);
        // Assigned before initViews because initViews registers the receiver with it.
        broadcastManager = LocalBroadcastManager.getInstance(MsgCenterUI.this);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header takes list position 0, so list position 1 maps to adapter index 0.
        MsgCenterModel model = adapter.getModel(position - 1);
        Intent intent;
        // Type 1 opens a device's messages, passing its feed id, name and binding flag. Types 3
        // and 4 both open PromotMsgListUI, and any other type does nothing.
        switch (model.getType()) {
            case 1:
                MobJaAgentProxy.onEvent(this, "weilian_201607053|58");
                intent = new Intent(MsgCenterUI.this, DeviceMsgListUI.class);
                intent.putExtra("feed_id", model.getFeed_id());
                intent.putExtra("name", model.getDevice_name());
                intent.putExtra("isBinding", model.isBinding());
                startPageForResult(intent, 0);
                break;
            case 10:
                startPageForResult(new Intent(MsgCenterUI.this, SysMsgListUI.class), 0);
                break;
            case 2:
                MobJaAgentProxy.onEvent(this, "weilian_201607053|60");
                startPageForResult(new Intent(MsgCenterUI.this, IFTTTMsgListUI.class), 0);
                break;
            case 3:
                MobJaAgentProxy.onEvent(this, "weilian_201607053|62");
                startPageForResult(new Intent(MsgCenterUI.this, PromotMsgListUI.class), 0);
                break;
            case 4:
                MobJaAgentProxy.onEvent(this, "weilian_201607053|62");
                startPageForResult(new Intent(MsgCenterUI.this, PromotMsgListUI.class), 0);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start, initViews has already scheduled a timer, so this branch runs only
        // after onStop has cleared it.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new MsgCenterPollTask(MsgCenterUI.this), 0, TIME_THRESHOLD);
        }
    }

    @Override
    protected void onStop() {
        if (refreshTimer != null) {
            // onResume starts a new timer when the activity comes back to the front.
            refreshTimer.cancel(); // 停掉timer后就不再有新的拉取请求
            refreshTimer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // receiver is set in initViews, which onCreate always runs.
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
