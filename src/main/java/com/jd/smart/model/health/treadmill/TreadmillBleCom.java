package com.jd.smart.model.health.treadmill;

import java.io.Serializable;

/**
 * A treadmill plan as the bytes to send: hex text starting with 0x.
 */
public class TreadmillBleCom implements Serializable {
    public String bleCom;
}
