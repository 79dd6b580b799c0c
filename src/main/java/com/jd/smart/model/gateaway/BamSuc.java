package com.jd.smart.model.gateaway;

import com.jd.smart.model.dev.ActiveResult;

/** A sub-device the batch activation took: its feed, access key and servers, as an activation result holds them. */
public class BamSuc extends ActiveResult {
}
