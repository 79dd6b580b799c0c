// Stand-in for the analytics SDK's native library (libjdma): the native call that formats the
// compressed report body for the wire. Here it is plain Base64 of the bytes.
package com.weltetia.jdmanew.Jnipackage;

import android.util.Base64;

public class SdkJniInter {

	public static String zipAndFormatString(byte[] zipped) {
		return Base64.encodeToString(zipped, Base64.NO_WRAP);
	}
}
