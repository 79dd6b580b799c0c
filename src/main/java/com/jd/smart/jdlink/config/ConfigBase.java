/*
 * Base for one Wi-Fi provisioning strategy. A subclass's start() pushes credentials to the device
 * and calls startScan(), and its stop() undoes that and calls stopScan(). Callers must set
 * context, params and listener before start(). startScan builds a scanner and a filter from the
 * product's protocol version. It routes each batch of found devices, together with that filter, to
 * the listener through ScanCallbackAdapter. next links one strategy to another for callers that
 * chain them.
 */
package com.jd.smart.jdlink.config;

import android.app.Activity;
import android.content.Context;

import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.jdlink.filter.DeviceFilter;
import com.jd.smart.jdlink.filter.ProductDeviceFilter;
import com.jd.smart.jdlink.scan.DeviceScanner;
import com.jd.smart.jdlink.scan.TimerDeviceScanner;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.List;

public abstract class ConfigBase {
    protected Context context;
    protected ConfigParams params;
    protected ConfigProcessorListener listener;

    protected DeviceFilter filter;
    protected DeviceScanner scanner;

    /**
     * Following strategy in a chain; ConfigFactory sets it only for type 1115.
     */
    private ConfigBase next;

    public abstract void start();
    public abstract void stop();

    public void startScan() {
        scanner = createScanner();
        if(scanner != null) {
            scanner.scan(new ScanCallbackAdapter(this));
        }
    }

    public void stopScan() {
        if(scanner != null) {
            scanner.stop();
        }
    }

    /**
     * Only protocol version "1.0" yields a scanner; any other version leaves scanner and filter
     * null, so startScan does nothing. The context must be an Activity or the cast throws.
     */
    private DeviceScanner createScanner() {
        DeviceScanner scanner = null;

        switch (params.productModel.getProtocol_version()) {
            case "1.0":
                scanner = new TimerDeviceScanner((Activity)context, params);
                filter = new ProductDeviceFilter(params);
                break;
        }

        return scanner;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(ConfigProcessorListener listener) {
        this.listener = listener;
    }

    public void setNext(ConfigBase next) {
        this.next = next;
    }

    public void setParams(ConfigParams params) {
        this.params = params;
    }

    public ConfigBase getNext() {
      return next;
    }

    protected void log(String msg) {
        JdLog.logAndPersist("WiFiConfig", msg);
    }

    public interface ConfigProcessorListener {
        void onDevicesScanned(List<ScanDeviceModel> devices, DeviceFilter filter);
    }
}
