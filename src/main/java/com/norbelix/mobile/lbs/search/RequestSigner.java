/*
 * Signs request URLs for a remote search service with a key, a timestamp and an MD5 digest. One
 * shared instance is set up once by init. Arguments win; when all three are empty, a bundled
 * Base64 file may supply them. Any key, SHA1 or package still empty then falls back to manifest
 * meta-data, the signing certificate or the context package. sign rewrites a URL to carry the
 * package, key and time, then appends an MD5 of the path, query, key, time and stored secret. It
 * reads the fields init sets, so init must succeed first.
 */
package com.norbelix.mobile.lbs.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

class RequestSigner {

	static final int BUFFER_SIZE = 4096;
	static final String DEV_CERT_FILE = "dev.cer";

	/**
	 * The constructor is private, so this is the object every caller shares, and buildSignedUrl
	 * reads its package fields directly.
	 */
	public static RequestSigner INSTANCE = new RequestSigner();

	/**
	 * 	仅用于辅助开发，必项配置在AndroidManifest中
	 * 
	 * @return 成功：返回开发相关的配置文本；
	 *         失败：null
	 */
	public static String loadDevConfig() {
		InputStream inputStream = null;
		try {
			// The lookup is class-relative, so the file must sit beside this class in its package.
			inputStream = RequestSigner.class.getResourceAsStream(DEV_CERT_FILE);
			if (inputStream != null) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				int read = -1;
				while (-1 != (read = inputStream.read(buffer, 0, buffer.length))) {
					outputStream.write(buffer, 0, read);
				}
				inputStream.close();
				inputStream = null;
				// The stream's bytes are read as text and decoded as URL-safe Base64 without line
				// wraps. The decoded bytes become a string in the platform default charset.
				byte[] bytes = Base64.decode(outputStream.toString(), Base64.URL_SAFE | Base64.NO_WRAP);
				outputStream.close();
				outputStream = null;
				return new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 获取签名SHA1
	 * 
	 * @return 成功：返回SHA1验证码；
	 *         失败：null
	 */
	@SuppressLint("PackageManagerGetSignatures")
	private static String getSignatureSha1(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first signature is used.
		byte[] certB = packageInfo.signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(certB);
		CertificateFactory cf = null;
		X509Certificate c = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The digest covers the whole encoded certificate: 20 bytes, rendered as colon-joined
			// uppercase hex pairs.
			byte[] publicKey = md.digest(c.getEncoded());
			return toHexColonString(publicKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static MessageDigest md5Digest = null;
	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算MD5值
	 */
	public static String md5(String plainText) {
		// Each digest byte becomes two lowercase hex digits, so a full MD5 gives 32 characters.
		StringBuilder sb = new StringBuilder(40);
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(plainText.getBytes());
			int temp;
			for (byte items : digest) {
				temp = items&0xFF;
				// Values below 16 give a single hex digit, so a zero is prepended: 0x0A becomes
				// '0a', while 0xAB stays 'ab'.
				if (temp >> 4 == 0) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(temp));
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("md5 degest error:" + plainText);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (md5 != null)
				md5.reset();
		}
		// If digesting fails, whatever was built so far is returned, which may be empty.
		return sb.toString();
	}

	/**
	 * 给url加上签名参数后传递到远程api服务器
	 * 
	 * sn = md5(path + “?” + param + “#” + apikey + “#” + active_time + “#” + sha1 + “;” + pkg)
	 * */
	private static String buildSignedUrl(String url, String key, String appSecret) {
		// Seconds since the epoch. The same value goes into both the URL and the digest.
		long nowTime = System.currentTimeMillis() / 1000;
		String pkgName = INSTANCE.packageName;
		// A non-empty pkgOverride replaces the package only in the pkg query parameter; the
		// signing secret keeps the package chosen in init.
		if ((INSTANCE.pkgOverride != null) && (INSTANCE.pkgOverride.length() > 0)) {
			pkgName = INSTANCE.pkgOverride;
		}

		if (url.contains("?")) {
			// 有其他参数，在协议和参数之间加上 pkg 参数
			int posQ = url.indexOf('?');
			String noParam = url.substring(0, posQ);
			String hasParam = url.substring(posQ + 1);
			url = noParam + "?pkg=" + pkgName + "&" + hasParam;
		} else {
			url += "?pkg=" + pkgName;
		}
		
		String protocol = "";
		String host = "";
		String path = "/";
		String param = "";
		if (url.indexOf("//") != -1) {
			int pos = url.indexOf("//");
			protocol = url.substring(0, pos + 2);
			url = url.substring(pos + 2);
		}
		if (url.indexOf('/') != -1) {
			int pos = url.indexOf('/');
			path = url.substring(pos);
			host = url.substring(0, pos);
		} else {
			host = url;
		}

		if (path.indexOf('?') != -1) {
			int pos = path.indexOf('?');
			if (pos != path.length() - 1) {
				param = path.substring(pos + 1);
			}
			path = path.substring(0, pos);
		}
		// Continuing the example, pathAndParam is '/s?pkg=p&q=a', the exact text that gets hashed.
		// The final URL then appends apikey, active_time and sn in that order.
		String pathAndParam = path + "?" + param;
		url = protocol + host + pathAndParam;
		url += "&apikey=" + key + "&active_time=" + nowTime;
		// appSecret is 'sha1;package' from init, so the hashed text reads
		// '/s?pkg=p&q=a#KEY#TIME#SHA1;package'.
		String sn = md5(pathAndParam + "#" + key + "#" + nowTime + "#" + appSecret);
		url += "&sn=" + sn;
		if (debug) {
			new StringBuilder().append("signature: uri =").append(url);
		}
		return url;
	}
	
	static boolean debug = false;
	
	private static String toHexColonString( byte[] data ) {
		final StringBuilder strColon = new StringBuilder( data.length * 2 );
		for( int i = 0; i < data.length; i++ ) {
			// Integer.toHexString sign-extends negative bytes, so -1 gives 'ffffffff' and keeping
			// the last two characters yields 'FF'. A byte of 10 gives 'a', which is padded to
			// '0A'.
			String str = Integer.toHexString( data[ i ] );
			final int len = str.length();
			if( len == 1 ) str = "0" + str;
			if( len > 2 ) str = str.substring( len - 2, len );
			strColon.append( str.toUpperCase(Locale.US) );
			if (i < data.length - 1 ) 
				strColon.append( ':' );
		}
		return strColon.toString();
	}

	private String packageName;
	private String apiKey;
	private String appSecret;
	/**
	 * The flag is static, so once any init succeeds, later calls return true at once and keep the
	 * first key and secret.
	 */
	private static boolean initialized = false;

	boolean init(Context context, String apiKey, String sha1, String pkgName) {
		if (initialized) 
			return true;
		try {
			// 优先使用传递的appkey，如果没有再使用Manifest中的
			if ((apiKey == null || apiKey.length() == 0)
					&& (sha1 == null || sha1.length() == 0)
					&& (pkgName == null || pkgName.length() == 0)) {
				// The bundled text must split on ';' into exactly three parts, in the order SHA1,
				// package, key; any other shape is ignored.
				String tmp = loadDevConfig();
				if (tmp != null && tmp.length() > 0) {
					String[] sKeys = tmp.split(";");
					if ((sKeys != null) && (sKeys.length == 3)) {
						sha1 = sKeys[0];
						pkgName = sKeys[1];
						apiKey = sKeys[2];
						if (MapSearchLog.isEnabled())
							MapSearchLog.logDebug("search init: [*dev*]\tpackageName-->" + pkgName + ",SHA1-->" + sha1 + ",apikey-->" + apiKey);
					}
				}
			}
			if (apiKey == null || apiKey.length() == 0) {
				// get key from Manifest
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				BaseBundle bundle = appInfo.metaData;
				if (bundle != null) {
					// The key is read from the manifest meta-data entry named here; without it
					// init returns false.
					apiKey = bundle.getString("com.qihoo.lbs.KEY");
				}
				if (apiKey == null || apiKey.length() == 0) {
					return false;
				}
			}
			if (sha1 == null || sha1.length() == 0) {
				sha1 = getSignatureSha1(context);
				if (sha1 == null || sha1.length() == 0) {
					return false;
				}
			}
			if (pkgName == null || pkgName.length() == 0) {
				pkgName = context.getPackageName();
				if (pkgName == null || pkgName.length() == 0) {
					return false;
				}
			}
			// The stored packageName is always the context's, even when pkgName came from an
			// argument or the dev file. pkgName goes only into the secret.
			packageName = context.getPackageName();
			this.apiKey = apiKey;
			this.appSecret = (sha1 + ";" + pkgName);
			if (debug) {
				new StringBuilder().append("signature: packageName:").append(this.packageName);
				new StringBuilder().append("signature: sha1:").append(sha1);
				new StringBuilder().append("signature: key:").append(this.apiKey);
				new StringBuilder().append("signature: appSecret:").append(this.appSecret)
						   .append(",key:").append(this.apiKey);
			}
			initialized = true;
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Any throwable during setup is logged and reported as false. initialized stays unset, so
		// a later call can retry.
		return false;
	}
	
	public String pkgOverride = "";
	
	/**
	 * 计算签名后的url。
	 * @param url 原始url
	 * @return 签名后的url
	 */
	String sign(String url) {
		// Uses the key and secret that init stored.
		return buildSignedUrl(url, this.apiKey, this.appSecret);
	}

	private RequestSigner() {

	}
}
