/*
 * A PollingConnectionThread over the broker connection. It only adds a fixed thread name.
 */
package com.zalnolio.smartsdk.broker;

import com.zalnolio.smartsdk.TcpConnection;
import com.zalnolio.smartsdk.network.PollingConnectionThread;

public class BrokerReceiveThread extends PollingConnectionThread {
    public BrokerReceiveThread(TcpConnection connection) {
        super(connection);
        this.setName("CCHelperBrokerReceiveThread");
    }
}
