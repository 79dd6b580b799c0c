package com.jd.smart.model.health.timeline;

import java.io.Serializable;

/**
 * The data of one timeline entry; each kind of reading (blood sugar, sleep, sport, body fat,
 * blood pressure) has its own subclass.
 */
public abstract class TimelineType implements Serializable {
}
