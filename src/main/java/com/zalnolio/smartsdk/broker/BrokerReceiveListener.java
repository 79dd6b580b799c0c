/*
 * Receives the final result of a broker lookup: a server bean on success, otherwise a status code.
 */
package com.zalnolio.smartsdk.broker;

import com.zalnolio.smartsdk.bean.BrokerReceiveServerBean;

public interface BrokerReceiveListener {

    void onServerReceived(BrokerReceiveServerBean serverBean);

    void onStatus(int status);

}
