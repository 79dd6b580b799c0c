package com.zalnolio.smartsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnolio.smartsdk.utils.Logger;

import java.util.List;

/**
 * WIFI Data entity name, address, password, type, etc.
 */
public class WifiRouterBean implements Parcelable {

    /**
     * Parcel layout is five strings, three ints, four flag bytes, then two lists. The constructor
     * and writeToParcel must follow this same order.
     */
    public static final Creator<WifiRouterBean> CREATOR =
            new WifiRouterBeanCreator();
    private String ssid;
    private String bssid;
    private String gateway;
    private String password;
    private int signalLevel;
    private int channel;
    private boolean connected;
    private boolean enabled;
    private boolean secured;
    private boolean hidden;
    private String vendor;
    private int securityType;
    private Logger logger = Logger.getInstance();

    public WifiRouterBean() {
    }

    /**
     * Reads must match writeToParcel field for field. The booleans come back as non-zero bytes, in
     * the order connected, secured, hidden, enabled, which differs from the field declaration
     * order.
     */
    public WifiRouterBean(Parcel source) {
        ssid = source.readString();
        bssid = source.readString();
        gateway = source.readString();
        password = source.readString();
        vendor = source.readString();
        signalLevel = source.readInt();
        channel = source.readInt();
        securityType = source.readInt();
        connected = source.readByte() != 0;
        secured = source.readByte() != 0;
        hidden = source.readByte() != 0;
        enabled = source.readByte() != 0;
        // readList appends into an existing list, so secondList and thirdList must already be
        // non-null here. They are declared without initializers, and field initializers run before
        // this body.
        source.readList(secondList, List.class.getClassLoader());
        source.readList(thirdList, List.class.getClassLoader());
    }

    public int getChannel() {
        return channel;
    }

    public String getGateway() {
        return gateway;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getVendor() {
        return vendor;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getSecurityType() {
        return securityType;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

   public void setVendor(String vendor) {
        this.vendor = vendor;
    }

   public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setPassword(String password) {
        this.password = password;
    }

   public void setChannel(int channel) {
        this.channel = channel;
    }

   public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(gateway);
        dest.writeString(password);
        dest.writeString(vendor);
        dest.writeInt(signalLevel);
        dest.writeInt(channel);
        dest.writeInt(securityType);
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeByte((byte) (secured ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (enabled ? 1 : 0));
        // writeList writes a null list as a null marker. The constructor's readList needs a
        // non-null target list to read into.
        dest.writeList(secondList);
        dest.writeList(thirdList);
    }

    /**
     * These lists are not part of the getters or setters; they are carried only through the
     * parcel.
     */
    private List secondList;
    private List thirdList;
}
