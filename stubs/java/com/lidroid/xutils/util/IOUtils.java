// Stand-in for xUtils 2's IOUtils (com.lidroid.xutils, not served by any registry): closes a
// Closeable (a Cursor, a stream) and ignores a failure to close.
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (Throwable ignored) {
			// closing quietly is the point
		}
	}
}
