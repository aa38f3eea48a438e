/*
 * Downloads a zipped avatar-frame package by URL, unpacks it into a directory derived from the
 * URL, and builds a looping frame animation plus settings from its config.json. download is the
 * entry point: on a worker thread it first tries that directory as a cache, and otherwise starts
 * an async HTTP download to the directory path plus ".zip". The download listener then unzips the
 * package, loads it and deletes the zip. loadResource reads the config, filters the frame images,
 * sorts them by number and decodes each one subsampled to the avatar-frame size. Results reach
 * AvatarFrameDownloaderListern through ThreadUtils.post: onLoaded on success, and onFailed on
 * download, unzip, parse or decode failure.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.callario.utils.ImageSize;
import com.callario.utils.ImageSizeUtils;
import com.callario.utils.ViewScaleType;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarFrameDownloader {
	private static final String TAG = "AvatarFrameDownloader";

	private static AvatarFrameDownloader instance;

	/**
	 * A cached pool, so each download call runs its cache check or request setup on its own pooled
	 * thread and several can run at once.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();


	/**
	 * The maximum decoded frame size, read from the avatar-frame dimension resources;
	 * decodeSampledBitmap subsamples every frame against it.
	 */
	private ImageSize mImageSize = null;

	public AvatarFrameDownloader() {
		int maxImageWidth = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.avatar_frame_image_width);
		int maxImageHeight = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.avatar_frame_image_height);
		mImageSize = new ImageSize(maxImageWidth, maxImageHeight);
	}

	/**
	 * Creates the shared instance lazily, rechecking inside the class lock so racing callers get a
	 * single instance.
	 */
	public static AvatarFrameDownloader getInstance() {
		if (instance == null) {
			synchronized (AvatarFrameDownloader.class) {
				if (instance == null) {
					instance = new AvatarFrameDownloader();
				}
			}
		}

		return instance;
	}

    public String getLocalPath(String url) {
        LivingLog.e(TAG, String.format("getDistiantion"));
		String path = "";
		try {
			URL zipUrl = new URL(url);
			path = FileUtils.getDownloadDir() + zipUrl.getAuthority() + File.pathSeparator + zipUrl.getPath();
		} catch (Exception e) {
			LivingLog.error(TAG, e.getLocalizedMessage());
		}

		return path;
	}

	/**
	 * 入口函数
	 * 负责 下载zip文件->解压缩文件->加载动画 -> 通知加载结果
	 */
	public void download(final String url, final AvatarFrameDownloaderListern listern) {
		// The cache read, including frame decoding on a cache hit, runs off the calling thread;
		// only the listener callbacks are handed to ThreadUtils.post.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The last URL segment, used only as the version label in the failure log.
					String fileInfo = getFileNameFromUrl(url);
                    String path = getLocalPath(url);
					// A hit needs the unpacked directory to exist and to load fully. A directory
					// that exists but fails to load falls through to a fresh download, which
					// unzips over it.
					AvatarFrameInfo configInfo = loadFromCache(path);
					if (configInfo != null) {
						LivingLog.e(TAG, "load resource failed!!!");
						LogManagerLite.getInstance().writeLog(TAG, "downloadZip cache hit!!");
						if (listern != null) {
							final AvatarFrameInfo info = configInfo;
							if (info != null) {
								ThreadUtils.post(new Runnable() {
									@Override
									public void run() {
										listern.onLoaded(info);
									}
								});

							} else {
								LivingLog.error(TAG, "load resource failed!!!");
								LogManagerLite.getInstance().writeLog(TAG, "load resource failed!!!");
							}
						}
						return;
					}

					// The listener keeps path as localPath. Both the unzip target and the
					// downloaded file (localPath + ".zip") come from it.
					DownloadFileListener downloadFileListener = new DownloadFileListener(path, fileInfo) {
						@Override
						public void onResponse(File zipFile) {
							// If unzip fails, or loadResource returns null or throws, the listener
							// gets onFailed through onFailure.
							if (zipFile != null && zipFile.exists() && zipFile.isFile()) {
								LivingLog.e(TAG, String.format("zipFile.getAbsolutePath():%s,path:%s", zipFile.getAbsolutePath(), localPath));
								// Unzips into localPath, the same directory loadFromCache checks
								// on the next call.
								boolean result = FileUtils.unzip(zipFile.getAbsolutePath(), localPath, "");
								if (result) {
									try {
										String dirPath = getLocalPath();
										final AvatarFrameInfo updateInfo = loadResource(dirPath);
										if (listern != null) {
											final AvatarFrameInfo info = updateInfo;
											if (info != null) {
												ThreadUtils.post(new Runnable() {
													@Override
													public void run() {
														if (listern != null) {
															listern.onLoaded(info);
														}

													}
												});
											} else {
												LivingLog.error(TAG, "laod resource failed!!!");
												// Calls onFailure directly so it reuses the zip
												// cleanup and the posted onFailed.
												onFailure(new HttpError("[load failed]", 3));
											}
										}
									} catch (Exception e) {
										LivingLog.error(TAG, e.getLocalizedMessage());
										onFailure(new HttpError("[load failed]", 3));
									}
								} else {
									//此时为解压失败
									LogManagerLite.getInstance().writeLog(TAG, String.format("path:%s,解压失败!!!", localPath));
									onFailure(new HttpError("[unzip failed]", 3));
								}

								// The zip is removed after every unzip attempt, whether it worked
								// or not, so only the unpacked directory remains as cache.
								FileUtils.deleteFile(zipFile);
							} else {
								HttpError error = new HttpError("[download failed]", 3);
								onFailure(error);
							}
						}

						@Override
						public void onFailure(HttpError error) {
							LogManagerLite.getInstance().writeLog(TAG, "[repeat] ver:" + fileInfo + ", load failed");
							// Reached both from HttpClient and from onResponse. It removes the zip
							// so the next attempt starts without it.
							FileUtils.deleteFile(new File(getLocalPath() + ".zip"));
							if (listern != null) {
								ThreadUtils.post(new Runnable() {
									@Override
									public void run() {
										if (listern != null) {
											listern.onFailed();
										}
									}
								});
							}
						}
					};
					// The request saves to path + ".zip" through
					// DownloadFaceRequest.getTargetFile.
					DownloadFaceRequest request = new DownloadFaceRequest(path, url, downloadFileListener);
					HttpClient.executeAsyncOptional(request, false);
				} catch (Exception e) {
					LogManagerLite.getInstance().writeLog(TAG, e.getLocalizedMessage());
					if (listern != null) {
						ThreadUtils.post(new Runnable() {
							@Override
							public void run() {
								if (listern != null) {
									listern.onFailed();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Returns null when the directory is missing, when loadResource returns null or when it
	 * throws; it never throws itself.
	 */
	private AvatarFrameInfo loadFromCache(String path) {
		AvatarFrameInfo configFileInfo = null;
		try {
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				LivingLog.e(TAG, String.format("loadAvatarFrameInfoFromCache path:%s", path));
				configFileInfo = loadResource(path);
			}
		} catch (Exception e) {
			LivingLog.error(TAG, e.getLocalizedMessage());
		}
		return configFileInfo;
	}

	/**
	 * Returns null when config.json is missing or empty, when no frame images are present or when
	 * any frame decode throws. Malformed JSON throws JSONException, and missing keys default to 0
	 * or false through optInt and optBoolean.
	 */
	private AvatarFrameInfo loadResource(String dirPath) throws IOException, JSONException {
		LivingLog.e(TAG, String.format("AvatarFrameDownloader loadResource folder:%s", dirPath));
		AvatarFrameInfo info = new AvatarFrameInfo();
		File configFile = new File(dirPath, "config.json");
		File staticImageFile = new File(dirPath, "static.png");
		if (!configFile.exists()) {
			LogManagerLite.getInstance().writeLog(TAG, String.format("AvatarFrameDownloader config.json can't found in %s ", configFile.getPath()));
			return null;
		}
		String contentJson = FileUtils.readFile(configFile.getPath());
		if (TextUtils.isEmpty(contentJson)) {
			return null;
		}
		JSONObject object = new JSONObject(contentJson);
		int mSingleLoop = object.optInt("single_loop");
		int interval = object.optInt("interval");
		info.singleLoop = mSingleLoop;
		info.interval = interval;
		info.alwaysShowStatic = object.optBoolean("always_show_static");

		File dir = new File(dirPath);
		File[] files = null;
		if (dir != null && dir.exists()) {
			// The filter keeps .png and .jpg frames and leaves out static.png and config.json.
			files = dir.listFiles(new FileNameFilter());
		}
		if (files != null && files.length > 0) {
			List<String> list = new ArrayList<String>(files.length);
			for (int i = 0, length = files.length; i < length; i++) {
				list.add(files[i].getAbsolutePath());
			}
			// Sorts by the number in the file name: "2.png" comes before "10.png", although a
			// plain string sort would put "10.png" first.
			Collections.sort(list, new FileComparator());

			AnimationDrawable animationDrawable = new AnimationDrawable();
			animationDrawable.setOneShot(false);//设置是否循环
			Bitmap bitmap = null;
			try {
				for (String framePath : list) {
					LivingLog.e(TAG, String.format("add animationDrawable str:%s", framePath));
					bitmap = decodeSampledBitmap(framePath);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					// Every frame gets a fixed 100 ms duration; interval is only copied into info.
					animationDrawable.addFrame(bitmapDrawable, 100);
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				return null;
			}
			info.animation = animationDrawable;
		} else {
			return null;
		}

		return info;
	}

	private static String getFileNameFromUrl(String url) {
		// Takes the text after the last "/", so "a/b/c.zip" gives "c.zip". A URL with no "/" is
		// returned whole, because lastIndexOf returns -1.
		String fileInfo = url.substring(url.lastIndexOf("/") + 1);
		LivingLog.e(TAG, String.format("getFileNameFromZipUrl url:%s,filename:%s", url, fileInfo));
		return fileInfo;
	}

	/**
	 * True only when the directory under FileUtilsLite.getCacheDir() has more than one entry.
	 * Otherwise it calls delete, which java.io.File only completes for an empty directory.
	 */
	public boolean isCacheValid(String item_pack) {
		File dir = new File(FileUtilsLite.getCacheDir() + item_pack);
		if (dir != null && dir.exists() && dir.isDirectory()) {
			String[] list = dir.list();
			if (list != null && list.length > 1) {
				return true;
			} else {
				dir.delete();
			}
		}

		return false;
	}

	/**
	 * True when the directory holds more than two frame images (static.png is not counted), so at
	 * least three.
	 */
	private boolean hasFrameImages(String dir) {
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			String[] list = file.list(new FileNameFilter());
			if (list != null && list.length > 2) {
				return true;
			}
		}
		return false;
	}

	private String ensureDirectory(String packIid) {
		// Returns cacheDir + separator + packIid + separator, with a trailing separator, after
		// creating the directories.
		String dir = FileUtilsLite.getCacheDir() + File.separator + packIid + File.separator;
		FileUtilsLite.mkdirs(dir);
		return dir;
	}

	private static class FileComparator implements Comparator<String> {

		private FileComparator() {
		}

		@Override
		public int compare(String lhs, String rhs) {
			return compareByNumber(lhs, rhs);
		}

		public int compareByNumber(String lhs, String rhs) {
			int left = parseFileNumber(lhs);
			int right = parseFileNumber(rhs);
			if (left > right) {
				return 1;
			} else if (left < right) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * For example, "/x/12.png" gives 12. A name with no dot or with a non-numeric stem throws
	 * inside the try and gives 0. Because Collections.sort is stable, frames with equal numbers
	 * keep their listing order.
	 */
	private static int parseFileNumber(String fileName) {
		try {
			LivingLog.e(TAG, String.format("getFileNumber path:%s", fileName));
			String name = fileName.substring(fileName.lastIndexOf("/") + 1);
			return Integer.parseInt(name.substring(0, name.lastIndexOf(".")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	static class FileNameFilter implements FilenameFilter {

		private FileNameFilter() {
		}

		@Override
		public boolean accept(File dir, String filename) {
			if (filename != null && !filename.equals("static.png") && (filename.endsWith(".png") || filename.endsWith(".jpg"))) {
				return true;
			}

			return false;
		}
	}

	/**
	 * A base that carries localPath and version into the anonymous subclass in download; its own
	 * callbacks do nothing.
	 */
	static class DownloadFileListener implements HttpListener<File> {

		public String localPath;
		public String version;

		public DownloadFileListener(String localPath, String version) {
			this.localPath = localPath;
			this.version = version;
		}
		public String getVersion() {
			return version;
		}

		public String getLocalPath() {
			return localPath;
		}

		@Override
		public void onResponse(File result) {

		}

		@Override
		public void onFailure(HttpError error) {

		}
	}

	/**
	 * A download request that saves to localPath + ".zip" with overwrite on and ignores progress.
	 */
	static class DownloadFaceRequest extends DownloadFileRequest {

		private String localPath;

		public DownloadFaceRequest(String localPath, String url, DownloadFileListener listern) {
			super(url, listern);
			this.localPath = localPath;
			setOverwrite(true);
		}

		@Override
		public void onProgress(long total, long currentOffSet, boolean change) {

		}

		@Override
		public File getTargetFile() {
			return new File(localPath + ".zip");
		}
	}

	private Bitmap decodeSampledBitmap(String path) {
		//设置了缩放的长宽。
		BitmapUtilsLite.BitmapWH bitmapWH = BitmapUtilsLite.getBitmapSize(path);


		// Compares the file's real size, read without decoding, with mImageSize using FIT_INSIDE.
		// The resulting inSampleSize shrinks the decode; for example, 2 halves both width and
		// height.
		int scale = ImageSizeUtils.computeImageSampleSize(new ImageSize(bitmapWH.width, bitmapWH.height), mImageSize, ViewScaleType.FIT_INSIDE, true);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;

		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	public static final int DEFAULT_SIZE = 100;

	public interface AvatarFrameDownloaderListern {
		void onLoaded(final AvatarFrameInfo info);

		void onFailed();
	}


	/**
	 * Filled by loadResource: interval, singleLoop and alwaysShowStatic from config.json, and
	 * animation from the sorted frames.
	 */
	public class AvatarFrameInfo {
        AnimationDrawable animation;
        int interval;
        int singleLoop; // 循环播放模式
        boolean alwaysShowStatic;
	}

}
