package com.zalnolio.cloudcc.utils;

import android.util.Log;

import java.util.Map;

/**
 * JNI wrappers around the "rsajni" native library.
 */
public class NativeRSAUtils {

    static {
        // A load failure is only logged. Any later native call will then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("rsajni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(NativeRSAUtils.class.getName(), "Unable to load native support libraries.");
        }
    }

    public static native String native_encrypt(String msg, int msgLength);
    public static native String native_decrypt(String Base64String, int msgLength);
    public static native String native_encryptByPublicKey(String msg, String pukStr, int msgLength);

    /**
     * Instance method, so it needs getInstance(). The other native methods are static.
     */
    public  native  String  native_encrypt_json(Map<String,String> map, int msgLength);

    private static NativeRSAUtils mInstance = null;

    private static final String TAG = NativeRSAUtils.class.getName();

    private  NativeRSAUtils(){

    }
    public  static  NativeRSAUtils getInstance(){
        synchronized (NativeRSAUtils.class){
            if(mInstance == null){
                mInstance = new NativeRSAUtils();
            }
            return  mInstance;
        }
    }
}
