/*
 * Process-wide singleton holding the current user's aid, pin and next message index. On first
 * access it loads them once from the stored user record; after that, other code updates the public
 * fields directly.
 */
package com.jd.mobiledd.sdk;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.bean.User;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.utils.Logger2;

/**
 * 当前用户单例session
 *
 */
public class UserSession {

    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock.
     */
    private static volatile UserSession instance;

    /**
     * 当前用户的aid
     */

    public String aid;

    /**
     * 当前用户的pin
     */

    public String pin;

    /**
     * 当前用户下一条消息的序号
     */
    public int nextIndex;

    private static final String TAG = UserSession.class.getSimpleName();

    /**
     * If no user is stored, aid and pin stay null; an empty stored aid is also kept as null.
     */
    private UserSession() {
        User userInfo = UserDao.getInst().findUser();
        if (userInfo != null) {
            Logger2.debug(TAG, "loadUserInfo() >>> userInfo.aid : " + userInfo.aid);
            Logger2.debug(TAG, "loadUserInfo() >>> userInfo.pin : " + userInfo.userPin);

            if (!TextUtils.isEmpty(userInfo.aid)) {
                this.aid = userInfo.aid;
            } else {
                this.aid = null;
            }
            this.pin = userInfo.userPin;
        } else {
            Logger2.debug(TAG, "loadUserInfo() >>> userInfo is null");
        }
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * building and loading a session.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }
}
