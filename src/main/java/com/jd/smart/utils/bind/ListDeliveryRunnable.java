/*
 * Runnable that, when run, passes its stored list to its ProbeListTask's listener through
 * onDevicesFound.
 */
package com.jd.smart.utils.bind;

import java.util.List;

class ListDeliveryRunnable implements Runnable {

    final ProbeListTask host;
    final List items;

    ListDeliveryRunnable(ProbeListTask host, List items) {
        this.host = host;
        this.items = items;
    }

    @Override
    public void run() {
        host.listener.onDevicesFound(items);
    }
}
