package com.welvonor.eopen.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the JSON lists (cart, products, return reasons) that the server expects in encrypted
 * form: AES/CBC/PKCS5Padding with the protocol's key and IV, then Base64 without line breaks. The
 * server decrypts them with the same key.
 */
public class MyEncryptor {

	/** The key and IV shared with the server (16 bytes each). */
	public static final String KEY = "eopen-list-key16";
	public static final String IV = "eopen-list-iv-16";

	private static MyEncryptor instance;

	public static synchronized MyEncryptor Instance() {
		if (instance == null) {
			instance = new MyEncryptor();
		}
		return instance;
	}

	public String encrypt(String text) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(utf8), "AES"), new IvParameterSpec(IV.getBytes(utf8)));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(utf8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
