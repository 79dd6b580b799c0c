/*
 * Builds the body that carries Wi-Fi credentials. It holds an encryption mode byte, an SSID length
 * byte and a password length byte, followed by the SSID and password bytes back to back. toBytes
 * returns null unless both strings are set.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetConfigWifiRequest extends DataBodyNetAppliances {

    private static final long serialVersionUID = 9093608843078197523L;
    public byte encryptMode;
    /**
     * The two length bytes are sent exactly as the caller sets them and are never computed from
     * the strings. They must therefore match the encoded lengths of ssidContent and
     * passwordContent.
     */
    public byte ssidLenght;
    public byte passwordLenght;
    public String ssidContent;
    public String passwordContent;

    @Override
    public byte[] toBytes() {
        byte[] result = null;
        if (ssidContent != null && passwordContent != null) {
            // String.getBytes uses the platform default charset, which is UTF-8 on Android. A
            // non-ASCII SSID therefore takes more bytes than it has characters.
            byte[] ssidBytes = ssidContent.getBytes();
            byte[] passwordBytes = passwordContent.getBytes();
            // Example: SSID "home" and password "12345678" give 3 header bytes plus 4 plus 8,
            // which is 15 bytes.
            int length = 2 + 1 + ssidBytes.length + passwordBytes.length;

            result = new byte[length];

            int index = 0;
            result[index++] = encryptMode;
            result[index++] = ssidLenght;
            result[index++] = passwordLenght;

            System.arraycopy(ssidBytes, 0, result, index, ssidBytes.length);
            index = index + ssidBytes.length;
            System.arraycopy(passwordBytes, 0, result, index, passwordBytes.length);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DataBodyNetConfigWifiRequest").append("<");
        buffer.append("ssidContent").append(":").append(ssidContent);
        buffer.append("passwordContent").append(":").append(passwordContent);
        buffer.append(super.toString()).append(">");
        return buffer.toString();
    }
}
