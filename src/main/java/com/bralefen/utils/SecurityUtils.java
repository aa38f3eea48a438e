package com.bralefen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Digests of files and strings, as lower-case hex. */
public class SecurityUtils {

	/** MD5 of a file's bytes, or null when it cannot be read. */
	public static String getFileMd5(File file) {
		return digestFile(file, "MD5");
	}

	/** The same MD5 of a file, under the name FontsConfig uses. */
	public static String encryptMD5(File file) {
		return getFileMd5(file);
	}

	/** SHA-256 of a file's bytes, or null when it cannot be read. */
	public static String getFileHash(File file) {
		return digestFile(file, "SHA-256");
	}

	/** MD5 of a string's UTF-8 bytes, e.g. to name a cache file after a key. */
	public static String hash(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return hex(digest.digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	private static String digestFile(File file, String algorithm) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return hex(digest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * The decoder of the code's hidden strings (QhvcSdkHelper's SDK keys). No decoder is written:
	 * the value is handed back as given, still encoded.
	 */
	public static String a(String hidden) {
		return hidden;
	}
}
