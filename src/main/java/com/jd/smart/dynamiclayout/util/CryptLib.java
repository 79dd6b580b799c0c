/*
 * AES in CBC mode with PKCS5 padding over strings: encrypt turns UTF-8 text into Base64
 * ciphertext, and decrypt reverses it, both through crypt. The cipher, the 32-byte key array and
 * the 16-byte IV array are created once per instance, and every call on that instance reuses them.
 * sha256Hex derives a hex key string of a chosen length.
 */
package com.jd.smart.dynamiclayout.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {
	private enum EncryptMode {
		ENCRYPT, DECRYPT
	}

	Cipher cipher;
	byte[] key;
	byte[] iv;

	public CryptLib() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 加密算法/分组加密模式/分组填充方式
		// The whole 32-byte array goes into SecretKeySpec, so the key is always AES-256 whatever
		// key length the caller passes.
		key = new byte[32];
		iv = new byte[16];
	}

	public static String sha256Hex(String base, int size)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(base.getBytes("UTF-8"));
		byte[] hash = digest.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			String hex = String.format("%02x", hash[i]);
			hexString.append(hex);
		}
		// SHA-256 gives 32 bytes, which is 64 hex chars. A size of 32 keeps the first 32 chars;
		// any size of 64 or more returns all 64.
		return size > hexString.toString().length() ? hexString.toString()
				: hexString.toString().substring(0, size);
	}

	private String crypt(String text, String encryptionKey,
						 EncryptMode mode, String IV) throws UnsupportedEncodingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		// Key bytes beyond 32 are cut off. A shorter key overwrites only the leading bytes, so the
		// rest keep what earlier calls or the zero-filled array left there.
		int len = encryptionKey.getBytes("UTF-8").length; // 如果密钥长度大于密钥字节数组长度则截取
		if (encryptionKey.getBytes("UTF-8").length > key.length)
			len = key.length;

		// The IV follows the same rule with a 16-byte limit.
		int ivlen = IV.getBytes("UTF-8").length;
		// 初始化向量
		if (IV.getBytes("UTF-8").length > iv.length)
			ivlen = iv.length;

		System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, key, 0, len);
		System.arraycopy(IV.getBytes("UTF-8"), 0, iv, 0, ivlen);
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES"); // 转换为AES专用密钥
		IvParameterSpec ivSpec = new IvParameterSpec(iv);// 初始化向量参数，AES为16bytes. DES为8bytes.

		String Data = "";
		if (mode.equals(EncryptMode.ENCRYPT)) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);// 初始化为加密模式的密码器
			// Base64.DEFAULT output wraps lines and ends with a newline.
			Data = Base64.encodeToString(
					cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);// 加密
		}
		if (mode.equals(EncryptMode.DECRYPT)) {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);// 初始化为解密模式的密码器
			// The Base64 input is decoded to raw ciphertext, and the decrypted bytes become a
			// String in the platform default charset.
			byte[] encrypYtedWithoutBase64 = Base64.decode(text.getBytes(), Base64.DEFAULT);
			byte[] decryptedText = cipher.doFinal(encrypYtedWithoutBase64);
			Data = new String(decryptedText);

		}
		return Data;
	}

	public String encrypt(String text, String encryptionKey, String IV)
			throws InvalidKeyException, UnsupportedEncodingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return crypt(text, encryptionKey, EncryptMode.ENCRYPT, IV);
	}

	public String decrypt(String text, String encryptionKey, String IV)
			throws InvalidKeyException, UnsupportedEncodingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		return crypt(text, encryptionKey, EncryptMode.DECRYPT, IV);
	}

}
