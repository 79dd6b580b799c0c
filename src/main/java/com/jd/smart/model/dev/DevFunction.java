package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * The settings of a sport band's functions: three alarms, the sitting reminder and the call and
 * SMS alerts. Stored per band by DevFunctionDao.
 */
public class DevFunction implements Serializable {
    public String macAddress;

    public boolean alarm1_alart;
    public String alarm1_h;
    public String alarm1_m;
    public String alarm1_period;

    public boolean alarm2_alart;
    public String alarm2_h;
    public String alarm2_m;
    public String alarm2_period;

    public boolean alarm3_alart;
    public String alarm3_h;
    public String alarm3_m;
    public String alarm3_period;

    public boolean site_alart;
    public String site_startH;
    public String site_startM;
    public String site_endH;
    public String site_endM;
    public String site_time;

    public boolean phone_alart;
    public boolean sms_alart;
}
