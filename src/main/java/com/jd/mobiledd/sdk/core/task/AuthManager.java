/*
 * Runs the server authentication handshake on background threads for a NotificationService.
 * startAuth spawns AuthTask, which sends a TcpUpAuth built from the stored user pin and waits up
 * to 30 seconds for an auth_result reply. On success, AuthTask records the returned aid in the
 * user, the session and the database, notifies the connection, sets the shared static status,
 * syncs the clock and flushes cached packets. startAuthCheck spawns AuthCheckTask, which sends a
 * check-aid request and starts full authentication only when the reply's body code is 0. Each
 * start interrupts and replaces the previous thread of its kind.
 */
package com.jd.mobiledd.sdk.core.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.net.ResponseWaiter;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownCheckAid;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;
import com.jd.mobiledd.sdk.message.request.TcpUpCheckAid;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;

public class AuthManager {

    private static final String TAG = AuthManager.class.getSimpleName();

    // aura鉴权状态 -> 初始状态为 -1，鉴权成功后为 113
    private static int authStatus = -1;

    /**
     * Read without locking from any thread. It is written by startAuth and by the auth thread.
     */
    public static int getAuthStatus() {
        return authStatus;
    }

    /**
     * Puts the status back to the initial -1 without touching any running auth thread.
     */
    public static void resetAuthStatus() {
        authStatus = -1;
    }

    private NotificationService service;
    /**
     * At most one auth thread and one check thread are referenced at a time. Starting a new one
     * interrupts the old reference first.
     */
    private Thread authThread;
    private Thread authCheckThread;

    public AuthManager(NotificationService service) {
        this.service = service;
    }

    /**
     * Synchronized with stopAuth so the thread field is swapped as one step. The status resets to
     * -1 even when not connected; in that case no thread starts and the status stays -1.
     */
    public final synchronized void startAuth() {
        Logger2.debug(TAG, "Auth()");

        authStatus = -1;

        if (service.isConnected()) {

            // The old thread is only interrupted and dropped, not joined.
            if (authThread != null) {
                authThread.interrupt();
                authThread = null;
            }

            final AuthTask task = new AuthTask();
            authThread = new Thread(task);
            authThread.setName("AuthTask");
            authThread.start();
        }
    }

    /**
     * Interrupts and forgets both threads, leaving authStatus as it is.
     */
    public final synchronized void stopAuth() {
        if (authThread != null) {
            authThread.interrupt();
            authThread = null;
        }
        if (authCheckThread != null) {
            authCheckThread.interrupt();
            authCheckThread = null;
        }
    }

    final class AuthTask implements Runnable {

        /**
         * Parsed reply to the auth request, null until a reply is parsed.
         */
        public BaseMessage authResult;
        /**
         * 30 seconds, the longest run() waits for an auth_result packet.
         */
        private long timeoutMillis = 1000 * 30;

        public AuthTask() {
        }

        @Override
        public final void run() {

            if (service.isConnected()) {
                // The waiter is registered before the request goes out, so a reply arriving right
                // after the send is still caught. AuthResultFilter limits it to auth_result
                // packets.
                final ResponseWaiter receivePacketWaiter = service.getConnectionManager().getConnection().createResponseWaiter(new AuthResultFilter(this));
                try {
                    String pin = service.getConnectionManager().user.userPin;
                    TcpUpAuth auth = null;
                    // With a null or empty pin no request is built and nothing is sent, so the run
                    // ends with the status still -1.
                    if (!TextUtils.isEmpty(pin)) {
                        TcpUpAuth.Body body = new TcpUpAuth.Body();
                        auth = new TcpUpAuth(MessageFactory.generateId(), UserSession.getInstance().aid, pin, body);
                    }

                    Logger2.debug(TAG, "MessageFactory.createTcpUpAuthMsg():" + String.valueOf(auth));
                    if (auth != null) {
                        Logger2.debug(TAG, "sendPacket(loginPacket):" + auth.toString());
                        service.getConnectionManager().sendMessageAndCache(auth, false);

                        // A missing reply, or one that is not a TcpDownAuth, leads to the failure
                        // branch below, which only logs.
                        authResult = (BaseMessage) MessageFactory.parse(receivePacketWaiter.waitForResponse(timeoutMillis));

                        if (authResult != null && authResult instanceof TcpDownAuth) {
                            Logger2.debug(TAG, "Auth success, auth info is->" + (authResult).toString());
                            try {
                                if (((TcpDownAuth) authResult).body != null) {
                                    // Body code 6 restarts authentication: startAuth interrupts
                                    // this very thread, starts a new AuthTask, and this run
                                    // returns. A null body, any other code, or an exception in
                                    // this check falls through to the success steps.
                                    if (((TcpDownAuth) authResult).body.code.equals(6)) {
                                        // 鉴权失败，重新鉴权
                                        Logger2.debug(TAG, "Auth failed, re-auth");
                                        authStatus = -1;
                                        startAuth();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Order matters here. The aid is set on the in-memory user and the
                            // session, the user is persisted, the connection is told, and the
                            // status becomes 113. Only after all that are the cached packets
                            // flushed.
                            service.getConnectionManager().user.aid = ((TcpDownAuth) authResult).aid;
                            UserSession.getInstance().aid = ((TcpDownAuth) authResult).aid;
                            UserDao.getInst().saveUser(service.getConnectionManager().user);
                            service.getConnectionManager().getConnection().onAuthSuccess();
                            authStatus = 113;

                            //同步时间
                            DateUtils2.syncTime(((TcpDownAuth) authResult).datetime);
                            service.getConnectionManager().sendPendingCachePackets();
                        } else {
                            Logger2.debug(TAG, "Auth Failed, TcpDownAuth is null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cancelled on every path, including the re-auth return and exceptions, so the
                    // waiter never outlives this run.
                    receivePacketWaiter.cancel();
                }
            }
        }
    }

    /**
     * Runs whether or not the service is connected, and replaces any earlier check thread.
     */
    public final void startAuthCheck() {
        if (authCheckThread != null) {
            authCheckThread.interrupt();
            authCheckThread = null;
        }

        final AuthCheckTask task = new AuthCheckTask();
        authCheckThread = new Thread(task);
        authCheckThread.setName("AuthCheckTask");
        authCheckThread.start();
    }

    final class AuthCheckTask implements Runnable {

        @Override
        public final void run() {
            Logger2.debug(TAG, "Auth Check >>>");
            final ResponseWaiter receivePacketWaiter = service.getConnectionManager().getConnection().createResponseWaiter(new CheckAidFilter(this));
            try {
                String pin = UserSession.getInstance().pin;
                // The check uses the session's pin and aid, not the stored user's pin that
                // AuthTask sends.
                TcpUpCheckAid checkAid = new TcpUpCheckAid(MessageFactory.generateId(), UserSession.getInstance().aid, pin);
                service.getConnectionManager().sendMessageAndCache(checkAid, false);
                // Waits up to 30 seconds for a check_aid packet.
                String result = receivePacketWaiter.waitForResponse(30000L);
                BaseMessage msg = MessageFactory.parse(result);
                if (result != null && msg != null) {
                    if (msg instanceof TcpDownCheckAid) {
                        TcpDownCheckAid tdcd = (TcpDownCheckAid) msg;
                        // Only body code 0 triggers full authentication. Any other code, a null
                        // body or no reply ends the check without action.
                        if (tdcd.body != null && tdcd.body.code == 0) {
                            startAuth();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                receivePacketWaiter.cancel();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs this manager.
     */
    private Handler handler = new AuthHandler(this, Looper.myLooper());
}
