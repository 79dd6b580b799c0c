/*
 * Serializable holder for one IFTTT condition setting: an IFTTT id, a condition id and name, and a
 * value, all plain strings with getters and setters and no checks. Its toString reports only the
 * IFTTT id and the value, so the condition fields never appear in that text.
 */
package com.jd.smart.model.pushMsg;

import java.io.Serializable;

public class IFTTTSetting implements Serializable {
    private String IFTTT_ID;
    private String condition_id;
    private String condition_name;
    private String value;

    public String getCondition_id() {
        return condition_id;
    }

    public String getCondition_name() {
        return condition_name;
    }

    public String getIFTTT_ID() {
        return IFTTT_ID;
    }

    public String getValue() {
        return value;
    }

    public void setCondition_id(String condition_id) {
        this.condition_id = condition_id;
    }

    public void setCondition_name(String condition_name) {
        this.condition_name = condition_name;
    }

    public void setIFTTT_ID(String IFTTT_ID) {
        this.IFTTT_ID = IFTTT_ID;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "IFTTTSetting{" +
                "IFTTT_ID='" + IFTTT_ID + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
