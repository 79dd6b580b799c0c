package com.jd.smart.model.dev.add;

import java.io.Serializable;

/** One help page of the add-device flow: a web page shown before the Wi-Fi configuration. */
public class AddStep implements Serializable {
    public String h5_url;
}
