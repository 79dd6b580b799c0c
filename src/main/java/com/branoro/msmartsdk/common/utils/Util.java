package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.models.GetAccessTokenResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceBindResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceModelGetResult;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The SDK's helpers: byte order (multi-byte values are little-endian on the wire, as the 0x5A5A
 * frames use them), hex and decimal text of ids, the device access point names
 * ("vendor_XX_NNNN", XX the device type in hex), the QR codes (an access-point code names the
 * device's SSID in "SSID=", its serial in "cd="; a one-type code has "type=" and "mode=", mode 1
 * being MSC), and callback delivery.
 */
public class Util {
    /** Prefix of a device's own access point. */
    public static final String DEVICE_SSID_PREFIX = "vendor_";
    private static final Pattern DEVICE_SSID = Pattern.compile("^" + DEVICE_SSID_PREFIX + "([0-9a-fA-F]{2})_([0-9a-zA-Z]{4})$");
    /** The device id a device has before it was given one. */
    public static final String DEFAULT_DEVICE_ID = "000000000000";

    // ---- callbacks ----

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void callOnFailure(Object callback, int code) {
        callOnFailure(callback, new MSmartError(code));
    }

    @SuppressWarnings("unchecked")
    public static void callOnFailure(Object callback, Throwable error) {
        MSmartError e = error instanceof MSmartError ? (MSmartError) error : new MSmartError(-1, String.valueOf(error));
        if (callback instanceof RequestCallback) {
            ((RequestCallback) callback).onError(e);
        } else if (callback instanceof MSmartMapListener) {
            ((MSmartMapListener) callback).onError(e.getErrorCode(), e.getErrorMsg());
        } else if (callback instanceof MSmartListListener) {
            ((MSmartListListener) callback).onError(e.getErrorCode(), e.getErrorMsg());
        } else if (callback instanceof MSmartListener) {
            ((MSmartListener) callback).onError(e.getErrorCode(), e.getErrorMsg());
        } else {
            LogUtils.e("Util", "failure without callback: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void callOnSuccess(RequestCallback callback, Object result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    // ---- numbers and bytes (little-endian) ----

    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static short byteToShort(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        int low = bytes[0] & 0xff;
        int high = bytes.length > 1 ? bytes[1] & 0xff : 0;
        return (short) (low | (high << 8));
    }

    public static int shortToInt(short value) {
        return value & 0xffff;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int bytesToInt(byte[] bytes) {
        int v = 0;
        for (int i = Math.min(4, bytes.length) - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[i] & 0xff);
        }
        return v;
    }

    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    public static long bytesToLong(byte[] bytes) {
        long v = 0;
        for (int i = Math.min(8, bytes.length) - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[i] & 0xff);
        }
        return v;
    }

    public static String byteToHexString(byte b) {
        return String.format(Locale.US, "%02x", b & 0xff);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToSpaceHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        String h = hex.length() % 2 == 1 ? "0" + hex : hex;
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Bytes as comma separated unsigned decimals ("90,90,1"), the text form the cloud frames use. */
    public static String bytesToDecString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(',');
            sb.append(b & 0xff);
        }
        return sb.toString();
    }

    public static byte[] decStringToBytes(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (!text.contains(",")) {
            // a decimal number (a device id): its 6 bytes, little-endian
            byte[] b = new byte[6];
            long v = new BigInteger(text.trim()).longValue();
            for (int i = 0; i < 6; i++) {
                b[i] = (byte) (v >> (8 * i));
            }
            return b;
        }
        String[] parts = text.split(",");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i].trim());
        }
        return b;
    }

    /** A decimal device id as the hex of its 6 little-endian bytes. */
    public static String decToHexString(String decimal) {
        if (TextUtils.isEmpty(decimal)) {
            return DEFAULT_DEVICE_ID;
        }
        return bytesToHexString(decStringToBytes(decimal));
    }

    /** The hex of 6 little-endian bytes as the decimal device id. */
    public static String hexToDecString(String hex) {
        byte[] b = hexStringToBytes(hex);
        if (b == null) {
            return "0";
        }
        long v = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            v = (v << 8) | (b[i] & 0xff);
        }
        return String.valueOf(v);
    }

    // ---- 0x5A5A frames ----

    public static byte[] parcel(DataMessageAppliances message, boolean isLan) {
        return new MessageManager().toBytes(message, isLan);
    }

    public static DataMessageAppliances parse(byte[] frame) {
        return new MessageManager().fromBytes(frame);
    }

    public static String encodeAES128(String text) {
        return EncodeAndDecodeUtils.getInstance().encodeAES(text, MessageManager.APP_KEY);
    }

    public static String decodeAES128(String text) {
        return EncodeAndDecodeUtils.getInstance().decodeAES(text, MessageManager.APP_KEY);
    }

    /** A value sent to the vendor cloud, encrypted with the app key. */
    public static String encodeWithAppKey(String value) {
        if (value == null) {
            return null;
        }
        return EncodeAndDecodeUtils.getInstance().encodeAES(value, MessageManager.APP_KEY);
    }

    /** SHA-256 of the text as lower-case hex (the signature of a cloud request). */
    public static String encodeSHA256(String text) {
        try {
            return bytesToHexString(java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** BCD bytes as their digits, two per byte ({0x02, 0x10} is "0210"). */
    public static String bcd2Str(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append((b >> 4) & 0x0f).append(b & 0x0f);
        }
        return sb.toString();
    }

    // ---- devices and their access points ----

    /**
     * The id a device gets when it joins: made from its SSID and serial number (the low 6 bytes of
     * their MD5), or the default id when neither is known.
     */
    public static String getDeviceId(String ssid, String sn) {
        if (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(sn)) {
            return DEFAULT_DEVICE_ID;
        }
        byte[] md5 = SecurityUtils.md5((String.valueOf(ssid) + "|" + String.valueOf(sn)).getBytes());
        byte[] id = new byte[6];
        System.arraycopy(md5, 0, id, 0, 6);
        id[5] &= 0x7f;
        return bytesToHexString(id);
    }

    public static boolean isMideaDevice(String ssid) {
        return ssid != null && DEVICE_SSID.matcher(ssid).matches();
    }

    /** The device type in the access point name ("vendor_ac_0123" is 0xAC), 0 when not a device. */
    public static byte getDeviceTypeFromSSID(String ssid) {
        if (!isMideaDevice(ssid)) {
            return 0;
        }
        return (byte) Integer.parseInt(ssid.substring(DEVICE_SSID_PREFIX.length(), DEVICE_SSID_PREFIX.length() + 2), 16);
    }

    public static String convertDeviceTypeToString(byte type) {
        return "0x" + String.format(Locale.US, "%02X", type & 0xff);
    }

    public static String getSSIDFromWifiInfo(WifiInfo info) {
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static ScanResult getMaxLevel(List<ScanResult> results) {
        ScanResult best = null;
        if (results != null) {
            for (ScanResult r : results) {
                if (best == null || r.level > best.level) {
                    best = r;
                }
            }
        }
        return best;
    }

    public static boolean ping(String ip, int timeoutSeconds) {
        try {
            return InetAddress.getByName(ip).isReachable(timeoutSeconds * 1000);
        } catch (Exception e) {
            return false;
        }
    }

    // ---- QR codes ----

    static Map<String, String> queryOf(String url) {
        Map<String, String> map = new HashMap<>();
        if (url == null || !url.contains("?")) {
            return map;
        }
        for (String item : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = item.indexOf('=');
            String key = eq < 0 ? item : item.substring(0, eq);
            String value = eq < 0 ? "" : item.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // kept as it is
            }
            map.put(key, value);
        }
        return map;
    }

    /** An access-point code: it names the device's access point (SSID=) and its serial (cd=). */
    public static boolean isQRCodeValid(String qrCode) {
        Map<String, String> q = queryOf(qrCode);
        return !TextUtils.isEmpty(q.get("SSID")) && q.containsKey("cd");
    }

    public static String getSSIDFromQRCode(String qrCode) {
        return queryOf(qrCode).get("SSID");
    }

    public static String getSNFromQRCode(String qrCode) {
        return queryOf(qrCode).get("cd");
    }

    /** An access-point code of a device that is configured by multicast (mode=1). */
    public static boolean isQRCodeMSC(String qrCode) {
        return isQRCodeValid(qrCode) && "1".equals(queryOf(qrCode).get("mode"));
    }

    /** A one-type code: the device type (type=, at least 6 characters) and mode 0, its access point. */
    public static boolean isOneTypeApQRCode(String qrCode) {
        Map<String, String> q = queryOf(qrCode);
        String type = q.get("type");
        return type != null && type.length() >= 6 && "0".equals(q.get("mode"));
    }

    public static boolean isOneTypeMSCQRCode(String qrCode) {
        Map<String, String> q = queryOf(qrCode);
        String type = q.get("type");
        return type != null && type.length() >= 6 && "1".equals(q.get("mode"));
    }

    // ---- results as maps for the app ----

    public static Map<String, Object> convertThirdDeviceToMap(ThirdDeviceBindResult result) {
        Map<String, Object> map = new HashMap<>();
        if (result != null) {
            map.put(Code.KEY_DEVICE_ID, result.getVirtualId());
            map.put(Code.KEY_DEVICE_TYPE, result.getDeviceType());
            map.put(Code.KEY_MODEL_NUMBER, result.getModelNumber());
            map.put(Code.KEY_THIRD_MODEL, result.getThirdModel());
        }
        return map;
    }

    public static Map<String, Object> convertDataDeviceToMap(DataDevice device) {
        Map<String, Object> map = new HashMap<>();
        if (device != null) {
            map.put(Code.KEY_DEVICE_ID, device.getDecDeviceId());
            map.put(Code.KEY_DEVICE_NAME, device.getName());
            map.put(Code.KEY_DEVICE_TYPE, convertDeviceTypeToString(device.getType()));
            map.put(Code.KEY_DEVICE_SSID, device.getSSID());
            map.put(Code.KEY_DEVICE_SN, device.getSN());
        }
        return map;
    }

    public static Map<String, Object> convertDeviceModelToMap(ThirdDeviceModelGetResult result) {
        Map<String, Object> map = new HashMap<>();
        if (result != null) {
            map.put(Code.KEY_DEVICE_TYPE, result.getDeviceType());
            map.put(Code.KEY_MODEL_NUMBER, result.getModelNumber());
            map.put(Code.KEY_THIRD_MODEL, result.getThirdModel());
            map.put(Code.KEY_DEVICE_NAME, result.getDeviceName());
        }
        return map;
    }

    public static Map<String, Object> convertGetAccessTokenResultToMap(GetAccessTokenResult result) {
        Map<String, Object> map = new HashMap<>();
        if (result != null) {
            map.put("accessToken", result.getAccessToken());
            map.put("expireTime", result.getExpireTime());
            map.put("refreshToken", result.getRefreshToken());
            map.put("userId", result.getUserId());
        }
        return map;
    }

    public static Map<String, Object> convertScanResultToMap(ScanResult r) {
        Map<String, Object> map = new HashMap<>();
        map.put("SSID", r.SSID);
        map.put("BSSID", r.BSSID);
        map.put("capabilities", r.capabilities);
        map.put("level", r.level);
        map.put("frequency", r.frequency);
        return map;
    }

    public static String covertScanResultToString(ScanResult r) {
        return r == null ? "null" : r.SSID + "(" + r.BSSID + ", " + r.level + ", " + r.capabilities + ")";
    }
}
