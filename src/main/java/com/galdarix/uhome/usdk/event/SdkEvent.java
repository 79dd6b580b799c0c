/*
 * Carries a request or push payload as the EventObject source, plus an integer type, sequence
 * number and push flag. These extra fields stay 0 and false until their setters run.
 */
package com.galdarix.uhome.usdk.event;

import java.util.EventObject;

public class SdkEvent extends EventObject {

    private int type;
    private int sn;
    private boolean pushEvent;

    public SdkEvent(Object source) {
        super(source);
    }

    public int getType() {
        return this.type;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public void setPushEvent(boolean isPushEvent) {
        this.pushEvent = isPushEvent;
    }

    public int getSn() {
        return this.sn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPushEvent() {
        return this.pushEvent;
    }

    @Override
    public String toString() {
        // source is EventObject's protected field, printed through its own toString.
        return "SDKEvent [type=" + type + ", sn=" + sn + ", isPushEvent=" + pushEvent + ", source=" + source + "]";
    }
}
