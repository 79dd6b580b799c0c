/*
 * Static encrypt and decrypt helpers over one lazily created CryptLib. Each derives its key as the
 * first 32 hex chars of a SHA-256 digest and uses a fixed IV string. Any failure, and any null
 * input, yields null instead of an exception.
 */
package com.jd.smart.dynamiclayout.util;

public class CryptUtil {


    private static CryptLib instance;

    /**
     * 取单例实例
     */
    public static CryptLib getCryptLib() {
        // If construction fails, the exception is printed and null is returned, and the next call
        // tries again.
        if (instance == null) {
            try {
                instance = new CryptLib();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * 加密
     *
     * @param src  明文
     * @return 密文
     */
    public static String encrypt(String src) {
        String result = null;
        if (src != null) {
            try {
                CryptLib cryptLib = getCryptLib();
                String key = CryptLib.sha256Hex("YOUR_AES_KEY_SEED", 32);
                // With a null CryptLib this call throws inside the try, so encrypt returns null.
                result = cryptLib.encrypt(src, key, "YOUR_IV_16_CHARS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 解密
     *
     * @return 明文
     */
    public static String decrypt(String dest) {
        String result = null;
        if (dest != null) {
            try {
                CryptLib cryptLib = getCryptLib();
                String decryptKey = CryptLib.sha256Hex("YOUR_AES_KEY_SEED", 32);
                result = cryptLib.decrypt(dest, decryptKey, "YOUR_IV_16_CHARS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
