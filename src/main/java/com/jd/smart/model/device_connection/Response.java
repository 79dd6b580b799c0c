package com.jd.smart.model.device_connection;

/**
 * The response side of a linkage rule: the device and the option or stream value set when the trigger fires.
 * It carries the same fields as the trigger side.
 */
public class Response extends Trigger {
}
