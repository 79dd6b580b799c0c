/*
 * Handles the result of the RSA certificate request. On success it loads the RSA public key and
 * starts an AutoRegisterThread. On failure it only logs.
 */
package com.zalnolio.smartsdk;

import android.content.Context;

import com.zalnolio.smartsdk.network.AutoRegisterThread;
import com.zalnolio.smartsdk.network.RsaCertRequestThread;
import com.zalnolio.smartsdk.utils.RSAUtils_php;

class RsaInitCallback implements RsaCertRequestThread.RsaCertRequestCallback {
    final SmartSdkManager manager;
    private final Context context;

    RsaInitCallback(SmartSdkManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        manager.logger.d("initrsa success ");
        RSAUtils_php.initRSAPublicKey(context);
        // A new thread is created only when none exists or the last one has finished, because a
        // Thread cannot be started twice.
        if ((null == manager.brokerThread)
                || (!manager.brokerThread.isAlive())) {
            manager.brokerThread = new AutoRegisterThread(context);
            manager.brokerThread.start();
        }
    }

    @Override
    public void onFailure() {
        manager.logger.d("initrsa failed ");
    }
}
