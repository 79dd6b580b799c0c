/*
 * Send-only body that carries Wi-Fi credentials to the device. The frame is three mode bytes
 * followed directly by the SSID bytes and then the password bytes, with no length prefixes or
 * separators between them.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

public class DataBodyNetConfigWifiRequest extends DataBodyNetAppliances {
    private static final long serialVersionUID = 9093608843078197523L;

    public byte type;      //配网类型
    public byte authMode; //认证类型
    public byte encryptMode;//密码类型
    public String ssid;     //SSID
    public String password; //密码

    @Override
    public final byte[] getBytes() {
        byte[] bodyBytes = null;
        // Both ssid and password must be non-null, or getBytes returns null. For example, ssid
        // "ab" and password "123" give 3+2+3 = 8 bytes, with the SSID at indexes 3–4 and the
        // password at 5–7. An empty password gives just the three header bytes and the SSID.
        if (ssid != null && password != null) {
            byte[] ssidBytes = ssid.getBytes();
            byte[] passwordBytes = password.getBytes();
            int ssidLength = ssidBytes.length;
            int passwordLength = passwordBytes.length;
            bodyBytes = new byte[3 + ssidLength + passwordLength];
            bodyBytes[0] = type;
            bodyBytes[1] = authMode;
            bodyBytes[2] = encryptMode;
            System.arraycopy(ssidBytes, 0, bodyBytes, 2 + 1, ssidLength);
            System.arraycopy(passwordBytes, 0, bodyBytes, 2 + 1 + ssidLength, passwordLength);
        } else {
            return bodyBytes;
        }
        return bodyBytes;
    }

    @Override
    public String toString() {
        return new StringBuffer("DataBodyNetConfigWifiRequest<")
                .append("ssidContent:").append(this.ssid).append("passwordContent:")
                .append(this.password)
                .append(super.toString())
                .append(">")
                .toString();
    }
}
