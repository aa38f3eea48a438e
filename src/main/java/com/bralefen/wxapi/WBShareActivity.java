/*
 * Activity that shares text and an optional image to Weibo through the SDK share API, then closes
 * after the API calls back. On a fresh start, onCreate reads the share extras and takes the image
 * from a byte array, then a file path, then a cached image URL, and otherwise loads it in the
 * background behind a progress dialog. When the activity is restored, or a new intent arrives, the
 * intent is handed to the API with this activity as the handler; the response callback then shows
 * a toast and finishes.
 */
package com.bralefen.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.stats.Analytics;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.detail.BitmapLoadTask;
import com.bralefen.main.home.util.ProgressDialogFragment;
import com.bralefen.utils.BitmapFileUtils;
import com.bralefen.utils.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.i;
import com.sina.weibo.sdk.api.share.p;
import com.sina.weibo.sdk.api.share.v;

public class WBShareActivity extends FragmentActivity implements
		h {
	
	private String content;
	private String imageUrl;
	private Bitmap imageBitmap;
	private String bitmapPath;
	private String url;
	private i shareApi = null;
	private ProgressDialogFragment progressDialog;
	/**
	 * Passed to BitmapLoadTask in onCreate when the image is not cached.
	 */
	private Handler handler = new ShareHandler(this);

	private ImageObject createImageObject(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageData(bitmap);
		return imageObject;
	}
	
	private TextObject createTextObject(String content) {
		TextObject textObject = new TextObject();
		textObject.text = content;
		return textObject;
	}
	
	/**
	 * Builds a message holding the text and, if a bitmap is given, an image object, then sends it
	 * in a request whose field a is the current time in milliseconds.
	 */
	private void shareToWeibo(final String text, Bitmap bitmap) {
		com.sina.weibo.sdk.api.i message = new com.sina.weibo.sdk.api.i();
		message.a = createTextObject(text);
		if (bitmap != null) {
			ImageObject imageObject = createImageObject(bitmap);
			message.b = imageObject;
		}
		p request = new p();
		request.a = String.valueOf(System.currentTimeMillis());
		request.c = message;
        shareApi.a(this, request);
	}
	
	/**
	 * Loads the cached image scaled with 480 and sends content followed by url, whereas the
	 * onCreate paths send content alone; when shareApi.b() is false it shows the unsupported hint
	 * and finishes.
	 */
	public void shareCachedImage() {
		final Bitmap bitmap = FontHelper.loadScaledBitmap(getApplicationContext(), imageUrl, 480f);
		if (shareApi.b()) {
			// The image is attached only when shareApi.c() is at least 10351; below that the share
			// is sent as text only.
			if (shareApi.c() >= 10351) {
				shareToWeibo(content + url, bitmap);
			} else {
				shareToWeibo(content + url, null);
			}
        } else {
        	ToastUtils.show(this, R.string.weibosdk_demo_not_support_api_hint);
        	finish();
        }
	}
	
	protected void showProgressDialog(int resId) {
		// Any shown dialog is dismissed, and any fragment under the progress tag is removed in the
		// same transaction, so only one progress dialog remains.
		dismissProgressDialog();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		final String tagLock = "progress";
		Fragment lock = getSupportFragmentManager().findFragmentByTag(tagLock);
		if (lock != null) {
			fragmentTransaction.remove(lock);
		}
		progressDialog = ProgressDialogFragment.newInstance(resId);
		progressDialog.show(fragmentTransaction, tagLock);
    }

	@Override
	public void a(c baseResp) {
		// A result of 0 toasts success and logs an analytics event, 1 toasts cancel, and 2 toasts
		// failure with the response message appended; any other value only finishes.
		switch (baseResp.b) {
		case 0:
			ToastUtils.show(this, R.string.weibosdk_demo_toast_share_success);
			Analytics.onEvent(MyApplication.getInstance(), "share_weibo_succ");
			break;
		case 1:
			ToastUtils.show(this, R.string.weibosdk_demo_toast_share_canceled);
			break;
		case 2:
			String errmsg = getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.c;
			ToastUtils.show(this, errmsg);
			break;
		}
		finish();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Extras are read only on a fresh start; after a restore these fields stay unset, and the
		// branch below returns before they are used.
		if (savedInstanceState == null) {
			content = getIntent().getStringExtra("content");
			imageUrl = getIntent().getStringExtra("image");
			url = getIntent().getStringExtra("url");
			bitmapPath = getIntent().getStringExtra("bitmapPath");
			byte[] bitmapBuf = getIntent().getByteArrayExtra("imageBitmap");
			if (bitmapBuf != null && bitmapBuf.length > 0) {
				imageBitmap = BitmapFactory.decodeByteArray(bitmapBuf, 0, bitmapBuf.length);
			}
		}
		shareApi = v.a(this, "YOUR_WEIBO_APP_KEY");
		// The API is created and shareApi.d() is called before either branch, because both the
		// restore path and the share paths use it.
		shareApi.d();
		if (savedInstanceState != null) {
			shareApi.a(getIntent(), this);
			return;
		}
		if ( imageBitmap != null && ! imageBitmap.isRecycled()) {
			if (shareApi.c() >= 10351) {
				shareToWeibo(content, imageBitmap);
			} else {
				shareToWeibo(content, null);
			}
		} else if( ! TextUtils.isEmpty(bitmapPath)){
			// The file is decoded with 120 passed as the sampling argument.
			Bitmap bitmap = BitmapFileUtils.decodeSampledBitmap(bitmapPath, 120);
			if (shareApi.c() >= 10351) {
				shareToWeibo(content, bitmap);
			} else {
				shareToWeibo(content, null);
			}
		} else {
			if (FontHelper.isImageCached(getApplicationContext(), imageUrl)) {
				shareCachedImage();
			} else {
				// On a cache miss the dialog is shown and the task, given handler and this
				// activity, runs on the thread pool.
				showProgressDialog(R.string.text_loading);
				BitmapLoadTask task = new BitmapLoadTask(handler, this, imageUrl);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareApi.a(intent, this);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the activity after it was stopped closes it instead of sharing again.
		finish();
	}
}
