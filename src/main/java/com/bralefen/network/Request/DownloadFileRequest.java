package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A GET that saves the answer's body to the file the subclass names (getTargetFile, or getFile),
 * reporting progress on the network thread; the listener gets the file, or the failure, on the
 * main thread (a FileRequestListener gets it on the network thread first). The body goes to
 * "NAME.tmp" first and replaces the file only when complete.
 */
public class DownloadFileRequest extends HttpRequest<File> {

	private final HttpListener<File> listener;
	private boolean overwrite = true;

	public DownloadFileRequest(String url, HttpListener<File> listener) {
		super(METHOD_GET, url);
		this.listener = listener;
	}

	/** False keeps a file already in place: it is delivered as it is and nothing is fetched. */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/** Where the body is saved. */
	public File getTargetFile() {
		return getFile();
	}

	/** Where the body is saved, for subclasses that name it so. */
	public File getFile() {
		return null;
	}

	/** Bytes written so far, of total (-1 when unknown); done once the file is complete. */
	public void onProgress(long writeBytes, long totalBytes, boolean done) {
	}

	@Override
	public void onResponse(Response response) {
		File target = getTargetFile();
		try {
			if (target == null) throw new IOException("no target file");
			if (!overwrite && target.isFile()) {
				deliver(target);
				return;
			}
			File dir = target.getParentFile();
			if (dir != null) dir.mkdirs();
			File tmp = new File(target.getPath() + ".tmp");
			ResponseBody body = response.body();
			if (body == null) throw new IOException("no body");
			long total = body.contentLength();
			long written = 0;
			try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (isCanceled()) return;
					out.write(buf, 0, n);
					written += n;
					onProgress(written, total, false);
				}
			}
			if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
				throw new IOException("cannot move " + tmp + " to " + target);
			}
			onProgress(written, total, true);
		} catch (IOException e) {
			onFailure(new HttpError(e));
			return;
		} finally {
			response.close();
		}
		deliver(target);
	}

	private void deliver(final File file) {
		if (listener == null) return;
		if (listener instanceof FileRequestListener) {
			((FileRequestListener<File>) listener).onAsyncResponse(file);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(file);
			}
		});
	}

	@Override
	protected void parseResponse(String text) {
		// The body is saved by onResponse(Response).
	}

	@Override
	protected void deliverFailure(final HttpError error) {
		if (listener == null) return;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(error);
			}
		});
	}
}
