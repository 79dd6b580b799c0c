package com.zalnolio.smartsdk.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encrypted class
 */
@SuppressLint("TrulyRandom")
public class AesEncryptor {

	/** iv parameter */
	private byte[] iv = null;

	/** Key needed to encrypt */
	private String key = "AES_KEY_16_BYTES";


	/**
	 * Reset default keys
	 */
	public void resetKey() {
		key = "AES_KEY_16_BYTES";
	}

	/**
	 * Set the key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * For the target value do AES encryption, the encrypted value with byte[]
	 * return.
	 * 
	 * @param target
	 *            To encrypt the target value
	 * @return byte[]
	 */
	public byte[] encrypt(final byte[] target) {
		byte[] encryptResult = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			int blockSize = cipher.getBlockSize();
			iv = new byte[blockSize];
			byte[] dataBytes = target;
			int plaintextLength = dataBytes.length;
			if (plaintextLength % blockSize != 0) {
				plaintextLength = plaintextLength
						+ (blockSize - (plaintextLength % blockSize));
			}
			byte[] plaintext = new byte[plaintextLength];
			System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			IvParameterSpec ivParam = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParam);
			encryptResult = cipher.doFinal(plaintext);
		} catch (Exception e) {
			Log.e("AesEncryptor", "AES encryption failed", e);
		}
		return encryptResult;
	}

	/**
	 * Generates an array of num random bytes
	 * 
	 * @param num
	 *            length
	 * @return random bytes
	 */
	public byte[] randomBytes(final int num) {
		byte[] randomByte = new byte[num];
		int ran;
		Random rand = new SecureRandom();
		for (int i = 0; i < num; i += 1) {
			ran = rand.nextInt(0xFF + 1) & 0xFF;
			randomByte[i] = (byte) ran;
		}
		return randomByte;
	}

}
