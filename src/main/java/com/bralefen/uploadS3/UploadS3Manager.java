package com.bralefen.uploadS3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.upload.IUploadManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a file to the app's storage: one multipart POST to UploadS3/UPLOAD with the scene (the
 * storage folder the caller names), the kind of file and the file itself; the answer's
 * data.url is where the file is kept. The listener hears onSuccess with a task holding that url,
 * or onFailed with 1 (the file is missing or empty, nothing is sent) or 2 (the upload failed,
 * with the server's errno or the HTTP status). After cancel, no callback comes.
 */
public class UploadS3Manager implements IUploadManager {

	/** What the caller of an upload hears. */
	public interface UploadS3Listener {
		void onSuccess(UploadS3Task task);

		void onFailed(int errorState, int statusCode, String errorMsg, String extra);

		/** Progress of a task of several files: done of total. */
		default void onProgress(long done, long total) {
		}
	}

	/** The files of one upload and the addresses they got, in the order they were uploaded. */
	public static class UploadS3Task {
		private final int total;
		private int done;
		private final Map<String, File> files = new HashMap<>();
		private final List<String> urls = new ArrayList<>();

		public UploadS3Task(int total) {
			this.total = total;
		}

		/** One more file is uploaded. */
		public synchronized void addDone() {
			done++;
		}

		/** The number of files of the task. */
		public int getTotal() {
			return total;
		}

		/** The number of files uploaded so far. */
		public synchronized int getDone() {
			return done;
		}

		/** Whether every file is uploaded. */
		public synchronized boolean isDone() {
			return done >= total;
		}

		/** The files of the task by name. */
		public synchronized void setFiles(Map<String, File> fileMap) {
			files.clear();
			if (fileMap != null) files.putAll(fileMap);
		}

		/** Keeps the address a file got. */
		public synchronized void addUrl(String url) {
			if (url != null) urls.add(url);
		}

		public synchronized List<String> getUrls() {
			return urls;
		}
	}

	static final MediaType OCTET = MediaType.parse("application/octet-stream");

	private volatile boolean cancelled = false;
	private final Vector<HttpTask> running = new Vector<>();

	public void uploadImage(String scene, File file, UploadS3Listener listener) {
		upload(scene, file, "image", listener);
	}

	public void uploadVideo(String scene, File file, UploadS3Listener listener) {
		upload(scene, file, "video", listener);
	}

	/** An image upload that names no scene (the React Native pages' uploads). */
	public void uploadImage(File file, UploadS3Listener listener) {
		upload("", file, "image", listener);
	}

	/** A video upload that names no scene (the React Native pages' uploads). */
	public void uploadVideo(File file, UploadS3Listener listener) {
		upload("", file, "video", listener);
	}

	public void uploadAudio(String scene, File file, UploadS3Listener listener) {
		upload(scene, file, "audio", listener);
	}

	/** A file upload that names neither scene nor kind (the evaluate dialog's pictures). */
	public void uploadFile(File file, UploadS3Listener listener) {
		upload("", file, listener);
	}

	public void upload(String scene, File file, UploadS3Listener listener) {
		upload(scene, file, "other", listener);
	}

	private void upload(final String scene, final File file, final String kind, final UploadS3Listener listener) {
		if (file == null || !file.exists() || file.length() <= 0) {
			if (listener != null) listener.onFailed(1, 0, "file verify error", "");
			return;
		}
		cancelled = false;
		JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.UploadS3.UPLOAD, new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject json) {
				if (cancelled || listener == null) return;
				JSONObject data = json == null ? null : json.optJSONObject("data");
				String url = data == null ? "" : data.optString("url");
				if (url.isEmpty()) {
					listener.onFailed(2, -1, "no url in the answer", scene);
					return;
				}
				UploadS3Task task = new UploadS3Task(1);
				Map<String, File> files = new HashMap<>();
				files.put(file.getName(), file);
				task.setFiles(files);
				task.addDone();
				task.addUrl(url);
				listener.onSuccess(task);
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				if (cancelled || listener == null) return;
				listener.onFailed(2, errno, msg == null ? "" : msg, scene);
			}
		}) {
			@Override
			public boolean isFilePost() {
				return true;
			}

			@Override
			public RequestBody getRequestBodyFile() {
				MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
				for (Map.Entry<String, String> e : getPostParameters().entrySet()) {
					body.addFormDataPart(e.getKey(), e.getValue());
				}
				body.addFormDataPart("file", file.getName(), RequestBody.create(file, OCTET));
				return body.build();
			}
		};
		request.addPostParameter("scene", scene);
		request.addPostParameter("type", kind);
		HttpTask task = HttpClient.executeAsync(request);
		if (task != null) running.add(task);
	}

	/** Stops the uploads under way; their listeners hear nothing more. */
	public void cancel() {
		cancelled = true;
		for (HttpTask task : running) task.cancel();
		running.clear();
	}

	@Override
	public void cancle() {
		cancel();
	}

	@Override
	public void uploadImageToS3(@NonNull String scene, @Nullable File file, @Nullable UploadS3Listener callback) {
		uploadImage(scene, file, callback);
	}

	@Override
	public void uploadVideoToS3(@NonNull String scene, @Nullable File file, @Nullable UploadS3Listener callback) {
		uploadVideo(scene, file, callback);
	}

	@Override
	public void uploadAudioToS3(@NonNull String scene, @Nullable File file, @Nullable UploadS3Listener callback) {
		uploadAudio(scene, file, callback);
	}

	@Override
	public void uploadOthersToS3(@NonNull String scene, @Nullable File file, @Nullable UploadS3Listener callback) {
		upload(scene, file, callback);
	}
}
