package com.bralefen.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Runs the photo chooser's menu choices once the menu has slid away: 1 opens the gallery
 * (answer to request 1001), 2 the camera writing to a new file (request 1002), 3 closes the
 * chooser. The chooser is held weakly, so a message that arrives after it is gone does nothing.
 */
class PhotoChooseHandler extends Handler {

	static final int MSG_PICK = 1;
	static final int MSG_CAMERA = 2;
	static final int MSG_CANCEL = 3;
	static final int REQUEST_PICK = 1001;
	static final int REQUEST_CAMERA = 1002;

	private final WeakReference<ActivityPhotoSourceChoose> activity;

	PhotoChooseHandler(ActivityPhotoSourceChoose activity) {
		super(Looper.getMainLooper());
		this.activity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ActivityPhotoSourceChoose a = activity.get();
		if (a == null || a.isFinishing()) return;
		switch (msg.what) {
			case MSG_PICK:
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				a.startActivityForResult(pick, REQUEST_PICK);
				break;
			case MSG_CAMERA:
				a.filePath = a.createTempFilePath();
				File file = new File(a.filePath);
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				a.startActivityForResult(camera, REQUEST_CAMERA);
				break;
			case MSG_CANCEL:
				a.finish();
				break;
			default:
				break;
		}
	}
}
