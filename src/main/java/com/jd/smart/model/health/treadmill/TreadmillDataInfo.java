package com.jd.smart.model.health.treadmill;

import com.jd.smart.model.health.SportDataInfo;

/**
 * Today's treadmill totals shown on the health tab: the same fields as the sport band's.
 */
public class TreadmillDataInfo extends SportDataInfo {
}
