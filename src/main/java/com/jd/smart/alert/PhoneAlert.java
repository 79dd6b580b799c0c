package com.jd.smart.alert;

import com.jd.smart.JDApplication;
import com.xtremeprog.sdk.ble.g;

/**
 * Builds the band's call and SMS alert frame and puts it on the connected band's write
 * characteristic; PhoneReceiver then writes it. Frame (20 bytes, like the other commands): seq 0,
 * command 0xF5, length, kind (1 call, 2 SMS), then the last digits of the number as ASCII.
 */
public class PhoneAlert {
    public static final byte COMMAND = (byte) 0xf5;
    public static final byte KIND_CALL = 1;
    public static final byte KIND_SMS = 2;
    private static final int MAX_DIGITS = 16;

    public static void setIncomingCall(String number) {
        setAlert(KIND_CALL, number);
    }

    public static void setIncomingSms(String number) {
        setAlert(KIND_SMS, number);
    }

    /** The alert frame for a call or SMS from the number. */
    public static byte[] buildAlert(byte kind, String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9+]", "");
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(digits.length() - MAX_DIGITS);
        }
        byte[] bytes = new byte[20];
        bytes[0] = 0;
        bytes[1] = COMMAND;
        bytes[2] = (byte) (1 + digits.length());
        bytes[3] = kind;
        byte[] ascii = digits.getBytes();
        System.arraycopy(ascii, 0, bytes, 4, ascii.length);
        return bytes;
    }

    private static void setAlert(byte kind, String number) {
        g characteristic = JDApplication.getInstance().getCurrentDevice();
        if (characteristic != null) {
            characteristic.a(buildAlert(kind, number));
        }
    }
}
