package jd.wjlogin_sdk.util;

import java.security.MessageDigest;

/**
 * MD5 digests as hex text: passwords travel to the sign-in service only as their digest.
 */
public class MD5 {
	/**
	 * The 32-character lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String encrypt32(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
