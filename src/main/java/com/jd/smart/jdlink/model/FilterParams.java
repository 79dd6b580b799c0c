package com.jd.smart.jdlink.model;

import java.io.Serializable;

/**
 * The discovery filter of an earlier scan, handed through a new QR lookup so that the next
 * configuration keeps looking for the same device.
 */
public class FilterParams implements Serializable {
}
