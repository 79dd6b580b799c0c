/*
 * Applies a server authentication reply to the shared session. It stores the reply's aid on
 * UserSession and in the user table under the session's current pin, and saves the recipient pin
 * from the reply to preferences. It then sets the server clock from the reply's datetime and asks
 * for the user's profile.
 */
package com.jd.mobiledd.sdk;

import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.http.RequestUserInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

/**
 * 处理协商参数信息
 *
 */
final class AuthMessageTask implements Runnable {

    /**
     * 消息处理观察者
     */
    final MessageObserver observer;

    /**
     * 消息
     */
    final BaseMessage message;

    AuthMessageTask(MessageObserver observer, BaseMessage message) {
        super();
        this.observer = observer;
        this.message = message;
    }


    /*
     * 保存协商参数
     */
    @Override
    public final void run() {

        // The cast assumes the dispatcher only hands this task a TcpDownAuth; any other message
        // type throws ClassCastException.
        TcpDownAuth tcpDownAuth = (TcpDownAuth) message;

        UserSession.getInstance().aid = tcpDownAuth.aid;

        // The row is keyed by the pin already held in the session, not by the pin carried in the
        // reply.
        UserDao.getInst().updateUserAid(
                UserSession.getInstance().pin,
                tcpDownAuth.aid);

        // 临时保存pin
        PreferenceStore.getInstance().putStringAndCommit(
                "pin", tcpDownAuth.to.pin);
        DateUtils2.setServerTime(tcpDownAuth.datetime);

        // 请求用户信息
        RequestUserInfo.getInst().requestUser();
    }
}
