package com.jd.mobiledd.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.activity.BaseActivity;
import com.jd.mobiledd.sdk.ui.ChatActivityLauncher;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferMessageEntity;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.Logger2;

/**
 * 跳转管理类，挂接外部调用时的跳转
 */
public class ShadowActivity extends BaseActivity {

    private String tag = ShadowActivity.class.getSimpleName();

    private void processExtraData() {
        Logger2.debug(tag, "------ processExtraData() ------>");
        Intent intent = getIntent();
        if (intent != null) {

            String transferJsonObject = intent.getStringExtra("action");
            Logger2.debug(tag, "------ transferJsonObject: " + transferJsonObject + " ------");

            IpcTransferObject object = null;
            try {
                JsonParser.getInstance();
                object = (IpcTransferObject) JsonParser
                        .fromJson(transferJsonObject,
                                IpcTransferObject.class);
                if(object == null) {
                    showMsg("参数有误，请检查！");
                }
            } catch (Exception e) {
                showMsg("参数有误，请检查！");
                Logger2.error(tag, "Exception: " + e.toString());
            }
            Logger2.debug(tag, "------ IPC object: " + object + " ------");
            if (object == null) {
                finish();
                return;
            }

            MessageSettings.getInstance().transferObject = object;
            if (MessageSettings.getInstance().transferObject.unifiedEntry == null) {
                MessageSettings.getInstance().transferObject.unifiedEntry = new IpcTransferObject.UnifiedEntry();
            }

            //解析action
            if (!TextUtils.isEmpty(object.from)) {
                String pin = object.pin.toLowerCase();
                //跳转到客服列表
                if ("com.jd.start.dd.globalask".equals(object.from)) {
                    Logger2.debug(tag, "------ ACTION_BROADCAST_GLOBAL_ASK ------");
                    try {
                        if (TextUtils.isEmpty(pin)) {
                            throw new NullPointerException("pin is null");
                        }
                        JdImSdkWrapper.launcher(pin);
                        ChatActivityLauncher.showChatList(this);
                    } catch (Exception e) {
                        Logger2.error(tag, e.toString());
                        Toast.makeText(this, "客服系统启动失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                }
                //跳转到统一入口
                else if ("com.jd.start.dd.entryask".equals(object.from)) {
                    Logger2.debug(tag, "------ ACTION_BROADCAST_ENTRY_ASK ------");
                    try {
                        if (TextUtils.isEmpty(pin)) {
                            throw new NullPointerException("pin is null");
                        }
                        JdImSdkWrapper.launcher(pin);
                        //跳转到聊天界面
                        Bundle mExtraBundle = new Bundle();
                        MessageSettings.getInstance().chatId = MessageSettings.getInstance().transferObject.unifiedEntry.venderId;
                        if (!TextUtils.isEmpty(object.unifiedEntry.orderId)) {
                            IepOrderList.Body mAskOrderInfo = new IepOrderList.Body();
                            mAskOrderInfo.orderId = object.unifiedEntry.orderId;
                            mAskOrderInfo.orderPrice = object.unifiedEntry.orderValue;
                            mAskOrderInfo.mOrderTime = object.unifiedEntry.orderTime;
                            mAskOrderInfo.mImg = object.unifiedEntry.orderUrl;
                            mExtraBundle.putSerializable("mAskOrderInfo", mAskOrderInfo);
                        }
                        if (!TextUtils.isEmpty(object.unifiedEntry.pid)) {
                            IepGetProduct.Body mProductBody = new IepGetProduct.Body();
                            mProductBody.pid = object.unifiedEntry.pid;
                            mProductBody.name = object.unifiedEntry.pname;
                            mProductBody.imgurl = object.unifiedEntry.purl;
                            mProductBody.price2 = object.unifiedEntry.pprice;
                            mExtraBundle.putSerializable("mProductBody", mProductBody);
                        }
                        ChatActivityLauncher.showChatting(this, mExtraBundle);
                    } catch (Exception e) {
                        Logger2.error(tag, e.toString());
                        Toast.makeText(this, "客服系统启动失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                }
                //用户账号退出
                else if ("com.jd.start.jd.im.dd.logout".equals(object.from)) {
                    Logger2.debug(tag, "------ ACTION_BROADCAST_START_LOGOUT ------");
                    try {
                        JdImSdkWrapper.quit(true);
                    } catch (Exception e) {
                        Logger2.error(tag, e.toString());
                    }
                } else if ("com.jd.IM_JIMI_GET_UNREAD_MSG_COUNT"
                        .equals(object.from)) {
                    //获取未读消息数
                    Logger2.debug(tag, "------ ACTION_BROADCAST_APP_GET_UNREAD_MSG_COUNT ------");
                    try {
                        Intent intentSend = new Intent(
                                "com.jd.IM_JIMI_SEND_UNREAD_MSG_COUNT");
                        intentSend.putExtra("unreadMsgCount", ChatMessageDao.getInst().getUnreadChatMsgNumber(UserSession.getInstance().pin));
                        sendBroadcast(intentSend);
                    } catch (Exception e) {
                        Logger2.error(tag, e.toString());
                    }
                } else if ("com.jd.IM_JIMI_REQUEST_LATEST_MSG"
                        .equals(object.from)) {
                    //获取最新消息
                    Logger2.debug(tag, "------ ACTION_BROADCAST_APP_REQUEST_LATEST_MSG ------");
                    try {
                        Intent intentSend = new Intent(
                                "com.jd.IM_JIMI_RESPONSE_LATEST_MSG");
                        intentSend.setPackage(getPackageName());
                        IpcTransferMessageEntity msgEntity = JdImSdkWrapper.getLastMsg();
                        if (msgEntity != null) {
                            intentSend.putExtra("content", msgEntity.getContent());
                            intentSend.putExtra("date", msgEntity.getDate());
                            intentSend.putExtra("customerName", msgEntity.getCustomerName());
                            intentSend.putExtra("customerType", msgEntity.getCustomertype());
                            intentSend.putExtra("customerHeadIconUrl", msgEntity.getCustomerHeadIconUrl());
                        }
                        sendBroadcast(intentSend);
                    } catch (Exception e) {
                        Logger2.error(tag, e.toString());
                    }
                } else if ("com.jd.IM_JIMI_CLEAR_CACHE".equals(object.from)) {
                    //客服聊天 清理缓存
                    Logger2.debug(tag, "------- ACTION_BROADCAST_CLEAR_CACHE ------");
                    if (!TextUtils.isEmpty(pin)) {
                        JdImSdkWrapper.clearCache();
                    }
                } else if ("com.jd.IM_JIMI_CLEAR_CHAT_MSG".equals(object.from)) {
                    //客服聊天 清理消息
                    Logger2.debug(tag, "------ ACTION_BROADCAST_CLEAR_CHAT_MSG -------");
                    if (!TextUtils.isEmpty(pin)) {
                        JdImSdkWrapper.clearChatMsg();
                    }
                }
            }
        }
        finish();
        Logger2.debug(tag, "<------ processExtraData() ------");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug(tag, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);
        processExtraData();
        Logger2.debug(tag, "<------ onCreate() ------");
    }

    @Override
    protected void onDestroy() {
        Logger2.debug(tag, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger2.debug(tag, "------ onNewIntent() ------>");
        super.onNewIntent(intent);
        setIntent(intent);
        processExtraData();
        Logger2.debug(tag, "<------ onNewIntent() ------");
    }

}
