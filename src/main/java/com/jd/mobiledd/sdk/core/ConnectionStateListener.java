/*
 * Reacts to connection lifecycle events for a ConnectionManager. A close caused by an error tears
 * the link down and connects again at once. A successful connect asks the owning service to run
 * its reconnect step. A normal close or a failed attempt only logs.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.core.net.ConnectionListener;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.utils.Logger2;

public class ConnectionStateListener implements ConnectionListener {

    private static final String TAG = ConnectionStateListener.class.getSimpleName();

    private final ConnectionManager connectionManager;

    public ConnectionStateListener(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public final void onConnectionClosed() {
        Logger2.debug(TAG, "connectionClosed() >>>");
    }

    @Override
    public final void onConnectionClosedOnError(Exception e) {
        // Clears the static connectTime, which onConnectionSuccessful logs as the connection id,
        // before the connection is rebuilt.
        ConnectionManager.connectTime = 0L;
        if (e != null) {
            Logger2.debug(TAG, "connectionClosedOnError(Exception e) >>> reason is " + e.toString());
        }
        // Disconnect runs first so the broken connection is torn down before connect() opens a new
        // one.
        connectionManager.disconnectConnection();
        connectionManager.connect();
    }

    @Override
    public final void onConnectionFailed() {
        // Only the log wording differs: a stored user means an earlier session existed, so this
        // counts as a failed reconnect. No retry is started here.
        if (UserDao.getInst().hasUser()) {
            Logger2.debug(TAG, "connectionFailed() >>>connection disconnect, reconnect failed");
        } else {
            Logger2.debug(TAG, "connectionFailed() >>>first time connect failed");
        }
    }

    @Override
    public final void onConnectionSuccessful() {
        // The service's reconnect step runs only while the manager still reports connected.
        // Exceptions from it are printed and swallowed.
        if (connectionManager.isConnected()) {
            Logger2.debug(TAG, "connectionSuccessful() >>> current connection is " + connectionManager.isConnected() + ", conn id is" + ConnectionManager.connectTime);
            try {
                connectionManager.getService().reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
