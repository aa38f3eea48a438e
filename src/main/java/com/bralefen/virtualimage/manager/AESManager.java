/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The key is the UTF-8
 * bytes of a 16-character password, and ciphertext is carried as Base64 text. Both methods return
 * null instead of throwing on any failure.
 */
package com.bralefen.virtualimage.manager;

import android.annotation.SuppressLint;

import com.bralefen.network.utils.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥须为16位，密文以Base64表示
 */
@SuppressLint("GetInstance")
public class AESManager {

	
	/**
	 * AES加密
	 */
	public static String encrypt(String content, String aesPwd) {
		String result = null;
		if (aesPwd == null) {
			System.out.print("Key为空null");
			return null;
		}
		// 判断Key是否为16位
		if (aesPwd.length() != 16) {
			System.out.print("Key长度不是16位");
			return null;
		}
		try {
			byte[] raw = aesPwd.getBytes("utf-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));// 此处使用BASE64做转码。
			Base64 base64 = new Base64();
			result = base64.encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * AES解密
	 */
	@SuppressWarnings("static-access")
	public static String decrypt(String content, String aesPwd) {
		try {
			if (aesPwd == null) {
				System.out.print("Key为空null");
				return null;
			}
			// 判断Key是否为16位
			else if (aesPwd.length() != 16) {
				System.out.print("Key长度不是16位");
				return null;
			}

			byte[] raw = aesPwd.getBytes("utf-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			Base64 base64 = new Base64();
			byte[] encrypted1 = base64.decode(content);// 先用base64解密
			// The inner catch handles bad padding or a bad ciphertext length from a wrong key or
			// damaged input; both catch paths return null.
			try {
				byte[] original = cipher.doFinal(encrypted1);
				String originalString = new String(original, "utf-8");
				return originalString;
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}
}
