// Stand-in for xUtils 2's IOUtils (com.lidroid.xutils, not served by any registry): closes a
// Closeable (a Cursor, a stream) and ignores a failure to close; `a` is the same under the SDK's
// shrunk name.
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {
	/** The SDK's shrunk name of closeQuietly, as the contact store calls it. */
	public static void a(Closeable closeable) {
		closeQuietly(closeable);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (Throwable ignored) {
			// closing quietly is the point
		}
	}
}
