package com.jd.smart.model.device_connection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stream of a device as the linkage device list gives it: common options (deviceDes), described values (value_des, one-pair JSON objects) or a numeric range.
 */
public class DeviceStream implements Serializable {
    private String stream_id;
    private String stream_name;
    private String units;
    private String symbol;
    private String comparison_opt;
    private String max_value;
    private String min_value;
    private String value_type;
    private List<JsonObject> value_des;
    private List<DeviceDes> deviceDes;
    private boolean status;

    // value_des is written by writeObject as JSON text, since JsonObject is not Serializable
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("stream_id", String.class),
            new ObjectStreamField("stream_name", String.class),
            new ObjectStreamField("units", String.class),
            new ObjectStreamField("symbol", String.class),
            new ObjectStreamField("comparison_opt", String.class),
            new ObjectStreamField("max_value", String.class),
            new ObjectStreamField("min_value", String.class),
            new ObjectStreamField("value_type", String.class),
            new ObjectStreamField("deviceDes", List.class),
            new ObjectStreamField("status", boolean.class)
    };

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(value_des == null ? -1 : value_des.size());
        if (value_des != null) {
            for (JsonObject o : value_des) {
                out.writeObject(o == null ? null : o.toString());
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int n = in.readInt();
        if (n >= 0) {
            value_des = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                String s = (String) in.readObject();
                value_des.add(s == null ? null : new JsonParser().parse(s).getAsJsonObject());
            }
        }
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_name() {
        return stream_name;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getComparison_opt() {
        return comparison_opt;
    }

    public void setComparison_opt(String comparison_opt) {
        this.comparison_opt = comparison_opt;
    }

    public String getMax_value() {
        return max_value;
    }

    public void setMax_value(String max_value) {
        this.max_value = max_value;
    }

    public String getMin_value() {
        return min_value;
    }

    public void setMin_value(String min_value) {
        this.min_value = min_value;
    }

    public String getValue_type() {
        return value_type;
    }

    public void setValue_type(String value_type) {
        this.value_type = value_type;
    }

    public List<JsonObject> getValue_des() {
        return value_des;
    }

    public void setValue_des(List<JsonObject> value_des) {
        this.value_des = value_des;
    }

    public List<DeviceDes> getDeviceDes() {
        return deviceDes;
    }

    public void setDeviceDes(List<DeviceDes> deviceDes) {
        this.deviceDes = deviceDes;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}
