/*
 * Narrows each batch to the configured product and remembers new matches across batches.
 */
package com.jd.smart.jdlink.filter;

import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.Iterator;
import java.util.List;

public class ProductDeviceFilter extends DeviceFilter {
    public ProductDeviceFilter(ConfigParams params) {
        super(params);
    }

    /**
     * Mutates the given list by removing other products, and returns true only if some match was
     * not seen before, judged by ScanDeviceModel.equals. For example, [A, B] with only A matching
     * leaves [A], stores A and returns true; a later [A] returns false.
     */
    @Override
    public boolean filter(List<ScanDeviceModel> devices) {
        boolean hasNew = false;
        if (devices != null && devices.size() > 0) {
            Iterator<ScanDeviceModel> iterator = devices.iterator();
            while (iterator.hasNext()) {
                ScanDeviceModel deviceModel = iterator.next();
                if (!deviceModel.getProductuuid().equals(params.productModel.getProduct_uuid())) {
                    iterator.remove();
                } else {
                    if (!this.devices.contains(deviceModel)) {
                        this.devices.add(deviceModel);
                        hasNew = true;
                    }
                }
            }
        }
        return hasNew;
    }
}
