package com.jd.smart.db;

import android.text.TextUtils;

import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevFunction;
import com.jd.smart.utils.StringUtils2;

/**
 * FunctionStore on the DevFunctionDao table, keyed like PhoneReceiver reads it.
 */
public class FunctionStoreImpl implements FunctionStore {
    private final DevFunctionDao dao = new DevFunctionDao();

    @Override
    public DevFunction getFunction(String address) {
        DevFunction f = TextUtils.isEmpty(address) ? null : dao.getDevFunction(StringUtils2.toKey(address));
        // a band read first is given its empty row, so that its times read back as "" like a kept one's
        if (f == null && !TextUtils.isEmpty(address) && dao.updateDevFunction(StringUtils2.toKey(address), new DevFunction())) {
            f = dao.getDevFunction(StringUtils2.toKey(address));
        }
        if (f == null) {
            f = new DevFunction();
            f.macAddress = address;
        }
        return f;
    }

    @Override
    public boolean updateFunction(String address, DevFunction update) {
        if (TextUtils.isEmpty(address) || update == null) {
            return false;
        }
        try {
            return dao.updateDevFunction(StringUtils2.toKey(address), update);
        } catch (Exception e) {
            JdLog.logThrowable(e);
            return false;
        }
    }
}
