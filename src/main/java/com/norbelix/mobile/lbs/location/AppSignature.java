/*
 * Signs request URLs for the location service. init obtains an API key (from the argument or the
 * manifest meta-data) and an app secret (from the argument, or the signing certificate's SHA-1 and
 * the package name joined by ';'). signUrl then inserts a pkg parameter and appends apikey,
 * active_time and an MD5 sn computed over the path, query, key, time and secret. initWithFallback
 * fills a missing key, signature or package from a bundled dev.cer resource or from the device,
 * then calls init. The key, secret and package name are per instance, so signUrl needs a prior
 * successful init on the same object.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.norbelix.mobile.lbs.location.cell.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class AppSignature {
	
	private boolean debugMode = false;
	
	/**
	 * Shared by every md5 call. If getInstance failed, it stays null and md5 returns an empty
	 * string, because the resulting exception is caught.
	 */
	private static MessageDigest md5Digest;
	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String apiKey;
	private String appSecret;
	private String packageName;
	/**
	 * This flag is static, while the key and secret are per instance. init returns early only when
	 * this flag is set and this instance already holds a non-empty key and secret.
	 */
	private static boolean initialized = false;

	// 非空时代替本应用包名写入签名 URL 的 pkg 参数
	public String customPackage = ""; 
	
	public AppSignature() {
	}

	/**
	 * Takes the package's first signature, parses it as an X.509 certificate and SHA-1 hashes its
	 * encoded bytes, giving upper-case colon-separated hex. Exceptions at each step are printed
	 * and swallowed; one in the digest step leaves the result null.
	 */
	private static String getSignatureSha1(Context context) {
		String ret = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		String packageName = context.getPackageName();
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Signature[] signatures = pi.signatures;
		byte[] certificate = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(certificate);
		CertificateFactory certFactory = null;
		try {
			certFactory = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		X509Certificate cert = null;
		try {
			cert = (X509Certificate) certFactory.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(cert.getEncoded());
			ret = bytesToHexColon(publicKey);
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Hex-encodes the MD5 of the string's default-charset bytes as lower-case pairs. Byte 10 masks
	 * to 0x0a, whose high nibble is 0, so "0" is prefixed to give "0a"; byte -1 masks to 0xff and
	 * gives "ff".
	 */
	static public String md5(String string) {
		StringBuilder stringBuilder = new StringBuilder(40);
		try {
			byte[] digested = md5Digest.digest(string.getBytes());
			int r, d;
			for (byte aDigested : digested) {
				r = aDigested;
				d = r & 0xff;
				if ((d >> 4) == 0) {
					stringBuilder.append("0");
				}
				stringBuilder.append(Integer.toHexString(d));
			}
		} catch (ArrayIndexOutOfBoundsException AIOOBE) {
			System.out.println("md5 degest error:" + string);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return stringBuilder.toString();
	}

	private String buildSignedUrl(String uri, String apiKey, String appSecret) {
		String domain = "";
		String path = "";
		String query = "";
		// Seconds since the epoch. The same variable is hashed into sn and sent as active_time, so
		// the two always agree.
		long activeTime = System.currentTimeMillis() / 1000;
		String pkgName = packageName;
		if(customPackage!=null && customPackage.length()>0){
			pkgName = customPackage;
		}
		// pkg goes in front of any existing parameters, so it is always inside the signed query.
		if (uri.contains("?")) {
			int qIndex = uri.indexOf('?');
			uri = uri.substring(0, qIndex) + "?"+"pkg="+pkgName+"&" + uri.substring(qIndex + 1);
		} else {
			uri += ("?pkg="+pkgName);
		}
		int domainEnd = uri.indexOf("//");
		if (domainEnd != -1) {
			int sep = domainEnd + 2;
			domain = uri.substring(0, sep);
			uri = uri.substring(sep);
		}
		int pathEnd = uri.indexOf('/');
		if (pathEnd != -1) {
			path = uri.substring(pathEnd);
			uri = uri.substring(0, pathEnd);
		} else {
			path = "/";
		}
		int queryEnd = path.indexOf('?');
		if (queryEnd != -1) {
			if (queryEnd != (path.length() - 1)) {
				query = path.substring(queryEnd + 1);
			}
			path = path.substring(0, queryEnd);
		}
		String baseUrl = path + "?" + query;
		String key = baseUrl + "#" + apiKey + "#" + activeTime + "#" + appSecret;
		String sn = md5(key);
		query += "&apikey=" + apiKey + "&active_time=" + activeTime + "&sn=" + sn;
		path += "?" + query;
		uri = domain + uri + path;
		if (DebugLog.isEnabled()) {
			DebugLog.debug("signature: uri  ====  " + uri);
		}
		return uri;
	}

	/**
	 * Integer.toHexString sign-extends negatives, so -1 gives "ffffffff" and only its last two
	 * characters, "FF", are kept. 5 gives "5" and is padded to "05". No ':' follows the last byte.
	 */
	private static String bytesToHexColon(byte[] bytes) {
		StringBuilder out = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) { // Java bytes are signed..
			String hex = Integer.toHexString(bytes[i]);
			int len = hex.length();
			if (len == 1) hex = "0" + hex; // pad with leading zero if
											// necessary
			if (len > 2) hex = hex.substring(len - 2, len);
			out.append(hex.toUpperCase(Locale.US));
			if (i < bytes.length - 1) out.append(':');
		}
		return out.toString();
	}

	/**
	 * Reads the dev.cer resource beside this class in 4096-byte chunks and decodes it as URL-safe,
	 * unwrapped Base64 into a string. Returns null when the resource is absent or any step throws.
	 */
	private String readDevCertificate() {
		String ret = null;
		InputStream in = null;
		try {
			in = AppSignature.class.getResourceAsStream("dev.cer");
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int count = 0;
				while ((count = in.read(buf, 0, 4096)) != -1) {
					out.write(buf, 0, count);
				}
				in.close();
				in = null;
				byte[] decodeData = Base64.decode(out.toString(), Base64.URL_SAFE | Base64.NO_WRAP);
				out.close();
				out = null;
				ret = new String(decodeData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * The key comes from the argument, else from the application's manifest meta-data; with
	 * neither, the method returns having stored nothing. An empty secret is replaced by the
	 * certificate SHA-1 + ";" + package name. initialized and packageName are set only after both
	 * key and secret are stored.
	 */
	public void init(Context context, String key, String secret) {
		if (initialized && (this.apiKey != null && this.apiKey.length() > 0) && (this.appSecret != null && this.appSecret.length() > 0)) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("signature *reinit*: appSecret:" + this.appSecret + ",key:" + this.apiKey);
			}
			return;
		}
		try {
			if (key == null || key.length() == 0) {
				PackageManager pm = context.getPackageManager();
				String packageName = context.getPackageName();
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					key = info.metaData.getString("com.qihoo.lbs.KEY");
				}
				if (key == null || key.length() == 0) {
					if (DebugLog.isEnabled()) {
						DebugLog.debug("signature *fail*: apiKey null");
					}
					return;
				}
			}
			this.apiKey = key;
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		if (secret == null || secret.length() <= 0) {
			String sig = getSignatureSha1(context);
			String pkg = context.getPackageName();
			this.appSecret = sig + ";" + pkg;
			if (DebugLog.isEnabled()) {
				DebugLog.debug("signature: packageName:" + pkg + ",SHA1:" + sig + "-->appSecret:" + this.appSecret);
			}
		} else {
			this.appSecret = secret;
			if (DebugLog.isEnabled()) {
				DebugLog.debug("signature: appSecret:" + this.appSecret);
			}
		}
		initialized = true;
		this.packageName = context.getPackageName();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	
	/**
	 * dev.cer is read only when key, signature and package are all empty, and it is used only if
	 * it splits on ';' into exactly three parts, taken as signature, package and key. A
	 * still-empty signature or package is then taken from the device. The method returns false if
	 * either stays empty or anything throws; otherwise init gets "sig;pkg" as the secret and true
	 * is returned.
	 */
	public boolean initWithFallback(Context context, String key, String sig, String pkg) {
		String apikey = key;
		String sigstr = sig;
		String pkgstr = pkg;
		try {
			if (apikey == null || apikey.length() == 0) {
				if (sigstr == null || sigstr.length() == 0) {
					if (pkgstr == null || pkgstr.length() == 0) {
						String dev = readDevCertificate();
						if (dev != null && dev.length() > 0) {
							String[] certArray = dev.split(";");
							if (certArray != null && certArray.length == 3) {
								sigstr = certArray[0];
								pkgstr = certArray[1];
								apikey = certArray[2];
								if (DebugLog.isEnabled()) {
									DebugLog.debug("location init: [*dev*]\tpackageName-->" + pkgstr + ",SHA1-->" + sigstr + ",apikey-->" + apikey);
								}
							}
						}
					}
				}
			}
			if (sigstr == null || sigstr.length() == 0) {
				sigstr = getSignatureSha1(context);
				if (sigstr == null || sigstr.length() == 0) {
					return false;
				}
			}
			if (pkgstr == null || pkgstr.length() == 0) {
				pkgstr = context.getPackageName();
				if (pkgstr == null || pkgstr.length() == 0) {
					return false;
				}
			}
			init(context, apikey, sigstr + ";" + pkgstr);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getAppSecret() {
		return this.appSecret;
	}

	public String signUrl(String uri) {
		return buildSignedUrl(uri, apiKey, appSecret);
	}

	public void initDefault(Context context) {
		init(context, null, null);
	}

	public boolean getDebugMode() {
		return this.debugMode;
	}
	
	public String getApiKey() {
		return this.apiKey;
	}
}
