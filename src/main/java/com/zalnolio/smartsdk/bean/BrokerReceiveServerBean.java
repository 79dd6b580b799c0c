/*
 * Holds the broker's reply naming a server: a result code, an IP string with its type, and TCP and
 * UDP ports. createFromJson fills it from Base64-wrapped JSON. writeToParcel and the Parcel
 * constructor carry it through a Parcel, and CREATOR is how Android rebuilds it. Decoding and JSON
 * errors propagate to the caller instead of being caught here.
 */
package com.zalnolio.smartsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

/**
 * The server and port entity returned by the broker
 */
public class BrokerReceiveServerBean implements Parcelable {

    /**
     * Android finds this field by name when rebuilding instances from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Creator<BrokerReceiveServerBean> CREATOR =
            new BrokerReceiveServerBeanCreator();
    private int result;
    private String serverIp;
    private int ipType;
    private int tcpPort;
    private int udpPort;

    public BrokerReceiveServerBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: serverIp, result, ipType, tcpPort, udpPort.
     * Reordering either side shifts all the later values.
     */
    public BrokerReceiveServerBean(Parcel source) {
        serverIp = source.readString();
        result = source.readInt();
        ipType = source.readInt();
        tcpPort = source.readInt();
        udpPort = source.readInt();
    }

    /**
     * Parses a Base64-encoded JSON string; returns null for an empty input.
     * Server fields are only read when the result is positive.
     */
    public static BrokerReceiveServerBean createFromJson(String jsonStr) throws Exception {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        // Bad Base64 throws IllegalArgumentException and bad JSON throws JSONException, and both
        // reach the caller. A missing "result" key reads as 0, so serverIp stays null and the
        // ports and ipType stay 0.
        String base64Str = new String(Base64.decode(jsonStr, Base64.DEFAULT));
        BrokerReceiveServerBean brsb = new BrokerReceiveServerBean();
        JSONObject jsonObj = new JSONObject(base64Str);
        brsb.setResult(jsonObj.optInt("result"));
        if (brsb.getResult() > 0) {
            brsb.setIpType(jsonObj.optInt("ip_type"));
            brsb.setTcpPort(jsonObj.optInt("tcp_port"));
            brsb.setUdpPort(jsonObj.optInt("udp_port"));
            brsb.setServerIp(jsonObj.optString("server_ip"));
        }
        return brsb;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverIp);
        dest.writeInt(result);
        dest.writeInt(ipType);
        dest.writeInt(tcpPort);
        dest.writeInt(udpPort);
    }
}
