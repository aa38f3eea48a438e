/*
 * Runs a portrait camera screen that previews the camera on a TextureView and records through a
 * recorder object configured from the stream settings passed in the launching Intent. The screen
 * moves through three fragments in one placeholder: PrepareFragment until going live,
 * LivingFragment while recording, and EndFragment after stopRecording. When the surface becomes
 * available, startPreview opens the camera, caches its supported sizes, picks one with
 * choosePreviewSize and stretches the view to fill the screen. startLiving then swaps in the live
 * fragment and calls startRecording, directly or after a short delay when returning from login.
 * Lifecycle callbacks release the camera, recorder and debug streams, and onStop ends a live
 * session.
 */
package com.bralefen.living;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.BaseFragmentActivity;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.camera.CameraHelper;
import com.bralefen.core.manager.AppLifecycleRegistry;
import com.bralefen.core.manager.DefaultResults;
import com.bralefen.core.manager.util.EventListener;
import com.bralefen.location.LocationUtils;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.record.RecordSession;
import com.bralefen.record.RecordSettings;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.ScreenshotHelper;
import com.bralefen.views.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the app event center in onCreate and unregistered in onDestroy, so onEvent only
 * fires while the activity exists.
 */
public class LivingActivity extends BaseFragmentActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, EventListener {

  private static final boolean DEBUG = false;

  private static final int REQUEST_LOGIN = 101;
  public static final int RESULT_SUCCESS = 0;
  public static final int RESULT_FAILED = -1;

  /**
   * Stays RESULT_SUCCESS unless startPreview fails to open a camera; finishWithResult hands
   * whatever value is current to the caller.
   */
  private int resultCode = RESULT_SUCCESS; // assume success
  DisplayMetrics displayMetrics;
  LivingFragment livingFragment;
  EndFragment endFragment;

  View screenShotMask;
  ImageView lipsImage;

  com.sina.weibo.sdk.openapi.IWBAPI weiboShareHandler;
  com.sina.weibo.sdk.e.e weiboShareClient;
  // Camera Preview
  private Camera camera = null;
  boolean unusedFlag = false;
  /**
   * Index passed to CameraHelper.open; -1 makes openCamera use CameraHelper.openDefault instead,
   * and switchCamera alternates it between getCameraId(0) and getCameraId(1).
   */
  int cameraId = 0;
  int displayOrientation = 0; // rotation in 90/180/etc
  private TextureView textureView = null;
  SurfaceTexture surfaceTexture = null;
  CameraHelper cameraHelper = null;

  /**
   * Cache of the current camera's supported preview sizes, filled by startPreview and read by
   * choosePreviewSize; null or empty means not read yet.
   */
  List<Camera.Size> previewSizes = null;
  Handler handler = null;

  // video Recorder
  com.qihoo.biubiu.d.e videoRecorder;

  // toggle flash light
  private boolean flashOn = false;
  /**
   * Non-null only before going live; onStart and onStop use it to tell the prepare stage from the
   * live stage.
   */
  PrepareFragment prepareFragment = null;

  // flags
  boolean destroyed = false;
  boolean firstRecord = false;
  boolean waitingFocus = true;
  boolean finishing = false;
  /**
   * Bit rate handed to the recorder in startRecording and switchCamera, together with frameRate.
   */
  int bitRate = 1024 * 400;
  int frameRate = 24;

  // Debug
  FileOutputStream debugStream;
  FileOutputStream yuvStream;
  /**
   * Set by startRecording; saveYuvFrame writes frames only while it is true.
   */
  boolean recording = false;
  int yuvFrameIndex = 0;

  // Network

  RecordSession recordSession;
  LiveRecordListener recordListener;
  int retryCount = 0;

  com.sina.weibo.sdk.net.i netListener = new WeiboRequestListener(this);
  String contents = "";
  double latitude = 0;
  double longitude = 0;
  boolean canShare = false;
  boolean canRecord = false;
  /**
   * Set after a successful login so startLiving delays recording and startRecording reopens the
   * camera before configuring the recorder.
   */
  boolean restartAfterLogin = false;
  int stopCode = 0;
  /**
   * Time in milliseconds of the last played kiss animation; 0 means none yet, which lets the first
   * call through the five-second throttle.
   */
  long lastKissTime = 0;
  Animation kissAnimation = null;
  boolean screenshotTaken = false;

  // crops the bitmap to a 16:9 area around its center

  private Bitmap cropCenter(final Bitmap src) {
    // Keeps the full dimension on one axis and centers the crop on the other. Portrait 1080x1920
    // has aspect 1.78 >= 0.5625, so height becomes 1080*9/16 = 607, taken from y = (1920-607)/2 =
    // 656. Wide 1920x720 has aspect 0.375, so width becomes 720*16/9 = 1280, taken from x = 320.
    final int w, h;
    Bitmap dst = null;
    if (src != null) {
      w = src.getWidth();
      h = src.getHeight();
      final float aspect = (float) h / (float) w;
      try {
        if (Float.compare(aspect, 0.5625f) >= 0) {
          // height crop
          int newHeight = w * 9 / 16;
          dst = Bitmap.createBitmap(src, 0, (h - newHeight) / 2, w, newHeight);
        } else {
          // width crop
          int newWidth = h * 16 / 9;
          dst = Bitmap.createBitmap(src, (w - newWidth) / 2, 0, newWidth, h);
        }
      } catch (Throwable t) {
      }
    }
    return dst;
  }

  /*
   * texture
   */
  private PreviewLayout computePreviewLayout(final Camera.Size size) {
    final PreviewLayout layout;
    final float maxRatio;

    layout = new PreviewLayout(this);
    // Target area is the screen minus the status bar, the same size onCreate gives the fragment
    // placeholder.
    layout.height = displayMetrics.heightPixels - FontHelper.getStatusBarHeight(this);
    layout.width = displayMetrics.widthPixels;

    // Pairs the screen width with the preview's shorter side and the screen height with its longer
    // side, since the preview is shown in portrait. The larger of the two ratios is used so the
    // scaled preview covers the whole area, overflowing on one axis rather than leaving bars.
    maxRatio = Math.max((float) layout.width / (float) Math.min(size.width, size.height),
                        (float) layout.height / (float) Math.max(size.width, size.height));

    // Below 1 the preview is larger than the screen on both axes; the screen size is scaled up by
    // the inverse ratio, and the int fields truncate the products.
    if (maxRatio < 1) {
      final float ratio = Math.max((float) Math.min(size.width, size.height)
                                   / (float) layout.width, (float) Math.max(size.width, size.height)
                                                           / (float) layout.height);
      layout.width *= ratio;
      layout.height *= ratio;
    } else {
      // Example: a 1080x1860 area and a 640x480 preview give ratios 1080/480 = 2.25 and 1860/640 =
      // 2.906, so the layout becomes 1860x1395. startPreview then uses the smaller value as width
      // and the larger as height.
      layout.width = (int) (size.width * maxRatio);
      layout.height = (int) (size.height * maxRatio);
    }
    return layout;
  }

  public static String longToIpString(long ip) {
    long a = ip & 0xff;
    long b = (ip & 0xff00) >> 8;
    long c = (ip & 0xff0000) >> 16;
    long d = (ip & 0xff000000) >> 24;
    return new StringBuilder(String.valueOf(a >= 0 ? a : 256 + a)).append(".")
                                                                  .append(b >= 0 ? b : 256 + b)
                                                                  .append(".")
                                                                  .append(c >= 0 ? c : 256 + c)
                                                                  .append(".")
                                                                  .append(d >= 0 ? d : 256 + d)
                                                                  .toString();
  }

  /**
   * Switches between "torch" and "off", and only to a mode listed as supported; a camera that
   * reports no flash modes is left untouched.
   */
  private void toggleFlash(final Camera camera) {
    String mode;
    Camera.Parameters params;
    final List<String> modes;
    if (camera != null) {
      params = camera.getParameters();
      if (params != null) {
        modes = params.getSupportedFlashModes();
        if (modes != null) {
          mode = params.getFlashMode();
          if (!"torch".equals(mode)) {
            if (modes.contains("torch")) {
              params.setFlashMode("torch");
              camera.setParameters(params);
            }
          } else {
            if (!"off".equals(mode)) {
              if (modes.contains("off")) {
                params.setFlashMode("off");
                camera.setParameters(params);
              }
            }
          }
        }
      }
    }
  }

  private void saveYuvFrame(final byte[] data) {
    String path;
    if (recording) {
      // Each call writes one frame to its own file, named by the save path followed by the running
      // index, for example ".../0.yuv" and then ".../1.yuv".
      path = FontHelper.getSavePath(this);
      FontHelper.writeFile(data, path + yuvFrameIndex + ".yuv");
      yuvFrameIndex++;
    }
  }

  /**
   * Converts an NV21 frame: width*height luma bytes, followed by interleaved V,U pairs, one pair
   * for each 2x2 block of pixels. argb must hold at least width*height entries.
   */
  public static void yuvToArgb(final int[] argb, final byte[] yuv, final int width, final int height) {
    int i, u, v, y, index, offset, d1, d2, d3, uvp, u1, v1, y1;
    index = 0;
    offset = width * height;
    for (int j = 0; j < height; j++) {
      // The chroma row is shared by two luma rows, hence j >> 1; the pair is read on even columns
      // and reused for the following odd column.
      uvp = offset + (j >> 1) * width;
      u = 0;
      v = 0;
      i = 0;
      while (i < width) {
        y = (0xff & yuv[index]) - 16;
        if (y < 0) {
          y = 0;
        }
        if ((i & 1) == 0) {
          v = (0xff & yuv[uvp++]) - 128;
          u = (0xff & yuv[uvp++]) - 128;
        }
        // Fixed-point math scaled by 1024. Each channel is clamped to 0..262143 (18 bits), then
        // its top 8 bits are shifted into the red, green or blue byte of an opaque pixel.
        y1 = y * 1192;
        v1 = (v * 1634);
        u1 = (v * 833);
        d1 = (u * 400);
        d3 = (y1 + v1);
        d2 = (y1 - u1 - d1);
        d1 = (y1 + u * 2066);
        if (d3 < 0) {
          d3 = 0;
        } else if (d3 > 262143) {
          d3 = 262143;
        }
        if (d2 < 0) {
          d2 = 0;
        } else if (d2 > 262143) {
          d2 = 262143;
        }
        if (d1 < 0) {
          d1 = 0;
        } else if (d1 > 262143) {
          d1 = 262143;
        }
        argb[index] = 0xff000000 | ((d3 << 6) & 0xff0000) | ((d2 >> 2) & 0xff00) | ((d1 >> 10) & 0xff);
        i++;
        index++;
      }
    }
  }

  private void initRecorder(final String path) {
    // Creates the recorder only once, and only when a preview size can be chosen. This needs
    // previewSizes to have been filled by startPreview; otherwise videoRecorder stays null, which
    // startRecording reports as a network error.
    if (videoRecorder == null) {
      if (choosePreviewSize() != null) {
        videoRecorder = new com.qihoo.biubiu.d.e(this, path);
        videoRecorder.a(new RecorderErrorListener(this));
        videoRecorder.a(new RecorderStartListener(this));
        videoRecorder.a(new RecorderStopListener(this));
      }
    }
  }

  final void scanMediaFile(final String filePath) {
    final Intent mediaScanIntent;
    final File f;
    final Uri contentUri;

    mediaScanIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    f = new File(filePath);
    contentUri = Uri.fromFile(f);
    mediaScanIntent.setData(contentUri);
    this.sendBroadcast(mediaScanIntent);
  }

  /*
   * camera
   */
  private void openCamera() {
    // Does nothing if a camera is already open, so callers that need a different camera must call
    // releaseCamera first, as switchCamera does.
    if (camera == null) {
      final CameraHelper helper = new CameraHelper(this);
      if (cameraId != -1) {
        camera = helper.open(cameraId);
      } else {
        camera = helper.openDefault();
      }
      if (camera != null) {
        try {
          displayOrientation = helper.getDisplayOrientation(this, cameraId);
          camera.setDisplayOrientation(displayOrientation);
        } catch (Throwable t) {
          releaseCamera();
        }
      }
    }
  }

  private void releaseCamera() {
    if (camera != null) {
      // The two steps have separate try blocks so release still runs when stopPreview throws, and
      // the field is cleared so openCamera will open a fresh camera.
      try {
        camera.setPreviewCallback(null);
        camera.stopPreview();
      } catch (Throwable t) {
        // ignore
      }
      try {
        camera.release();
      } catch (Throwable t) {
        // ignore
      }
      camera = null;
    }
  }

  private void startPreview() {
    Camera.Size size;
    PreviewLayout previewLayout;
    List<Camera.Size> sizes;
    Camera.Parameters param;
    openCamera();
    if (camera == null) {
      // Without a camera the screen cannot work, so it finishes with RESULT_FAILED after the
      // toast.
      Toast.makeText(this, "暂时无法访问摄像头，请稍后重试", Toast.LENGTH_SHORT).show();
      resultCode = RESULT_FAILED;
      finishWithResult();
    } else {
      param = camera.getParameters();
      // Supported sizes are read once per camera and cached. switchCamera clears the list so the
      // new camera's sizes are read.
      if (previewSizes == null || previewSizes.size() == 0) {
        sizes = param.getSupportedPreviewSizes();
        // If the camera reports no sizes the preview is not started, and choosePreviewSize keeps
        // returning null, which also blocks initRecorder.
        if (sizes == null) {
          return;
        }
        previewSizes = new ArrayList<Camera.Size>();
        for (final Camera.Size size0 : sizes) {
          previewSizes.add(size0);
        }
        if (previewSizes.size() == 0) {
          return;
        }
      }
      size = choosePreviewSize();
      if (size != null) {
        if (param.getSupportedFocusModes().contains("continuous-video")) {
          param.setFocusMode("continuous-video");
        }
        param.setPreviewSize(size.width, size.height);
        // NV21 is the frame layout that yuvToArgb expects.
        param.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(param);
        frameRate = 24;
        try {
          // The surface must exist before this point; it is only set in onSurfaceTextureAvailable,
          // and onStart checks it before calling here. On failure the camera is released and the
          // view keeps its previous layout.
          camera.setPreviewTexture(surfaceTexture);
          camera.startPreview();
        } catch (Throwable t) {
          camera.release();
          camera = null;
          t.printStackTrace();
          return;
        }

        previewLayout = computePreviewLayout(size);
        // The view is always made portrait: the shorter computed side becomes the width and the
        // longer side the height.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.min(previewLayout.width,
                                                                                            previewLayout.height), Math
                .max(previewLayout.width, previewLayout.height));
        textureView.setLayoutParams(params);
      }
    }
  }

  /**
   * Picks a preview size whose longer side is between 600 and 640, else the first one
   * not longer than 640, else the first supported size.
   */
  final Camera.Size choosePreviewSize() {

    int w, h, maxArea;
    Camera.Size bestSize, size;
    maxArea = 640;
    bestSize = null;
    if (previewSizes != null && previewSizes.size() != 0) {
      for (int j = 0; j < previewSizes.size(); j++) {
        size = previewSizes.get(j);
        w = size.width >= size.height ? size.width : size.height;
        h = size.width < size.height ? size.width : size.height;
        // Example: among [1280x720, 640x480, 320x240] the first pass takes 640x480. Among
        // [1280x720, 480x320] it finds nothing and the second pass takes 480x320. For [1920x1080,
        // 1280x720] both passes fail, so the first entry is used.
        if (w <= maxArea && w >= maxArea - 40) {
          bestSize = size;
          break;
        }
      }
      if (bestSize == null) {
        for (int j = 0; j < previewSizes.size(); j++) {
          size = previewSizes.get(j);
          w = size.width >= size.height ? size.width : size.height;
          h = size.width < size.height ? size.width : size.height;
          if (w <= maxArea) {
            bestSize = size;
            break;
          }
        }
      }
      if (bestSize == null) {
        bestSize = previewSizes.get(0);
      }
      LogUtils.print("size:", "width:" + bestSize.width + ";height:" + bestSize.height);
      return bestSize;
    }
    return null;
  }

  private void turnOnTorch() {
    com.c.a.e(MyApplication.getInstance(), "record_lighting_click");
    if (camera != null) {
      try {
        // Failures are ignored, so toggleFlashButton still flips its icon and flag even when the
        // torch did not change.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode("torch");
        camera.setParameters(parameters);
      } catch (Throwable t) {
      }
    }
  }

  private void turnOffTorch() {
    if (camera != null) {
      try {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode("off");
        camera.setParameters(parameters);
      } catch (Throwable t) {

      }
    }
  }

  private void showExitDialog() {
    final ConfirmDialog dlg;
    final TextView ok, cancel;

    // The OK and Cancel listeners receive the dialog so they can dismiss it themselves.
    dlg = new ConfirmDialog(this, R.style.CustomDialog, R.layout.dialog_confirm);
    dlg.show();
    final TextView tv;
    tv = (TextView) dlg.findViewById(R.id.dlg_title0);
    tv.setText("确定退出吗？");

    ok = (TextView) dlg.findViewById(R.id.dlg_ok);
    ok.setOnClickListener(new DialogConfirmListener(this, dlg));
    cancel = (TextView) dlg.findViewById(R.id.dlg_cancle);
    cancel.setOnClickListener(new DialogCancelListener(this, dlg));
  }

  final void finishWithResult() {

    // The result is set before finish so the caller receives it; the transition override after
    // finish gives the exit its slide-up animation.
    setResult(resultCode);
    finish();
    overridePendingTransition(0, R.anim.push_up_out);
  }

  private void closeActivity() {
    finishWithResult();
  }

  final void markFinishing() {
    // Only sets the flag; the activity keeps running.
    finishing = true;
  }

  private void releaseRecorder() {
    if (videoRecorder != null) {
      // After releasing, the field is cleared so initRecorder can build a new recorder later.
      videoRecorder.a();
      videoRecorder.f();
      videoRecorder = null;
    }
  }

  /**
   * 开始录制
   */
  final void startRecording() {

    int rotate;
    Camera.Size size;
    RecordSettings settings;

    // Without session settings nothing can be streamed, so the prepare panel shows its network
    // error instead.
    if (recordSession == null) {
      if (prepareFragment != null) {
        prepareFragment.showNetworkError();
      }
    } else {
      // The recorder is built with the session's sn value, which onCreate copies from the "SN"
      // extra.
      initRecorder(recordSession.getSettings().sn);
      if (videoRecorder == null) {
        LogUtils.print("NetCreateLiving", "m_video_recorder Failed");
        if (prepareFragment != null) {
          prepareFragment.showNetworkError();
        }
      } else {
        com.c.a.e(MyApplication.getInstance(), "record_recordpage_succ");
        // After login the camera is reopened from scratch before it is handed to the recorder.
        if (restartAfterLogin) {
          releaseCamera();
          startPreview();
        }
        settings = recordSession.getSettings();
        recordListener = new LiveRecordListener(this, settings.servers, settings.relayId, settings.playKey, settings.sig);
        // Non-null here, because initRecorder only created the recorder after choosePreviewSize
        // returned a size.
        size = choosePreviewSize();
        // Front-camera frames are rotated 180 degrees, the same angle switchCamera uses. The same
        // size is passed both as the capture size and as the output size.
        rotate = cameraHelper.isFrontCamera(cameraId) ? 180 : 0;
        videoRecorder.a(camera, rotate, size.width, size.height, size.width, size.height, frameRate, bitRate);
        videoRecorder.a(16000);
        videoRecorder.a(recordListener);
        final BindChecker checker;
        checker = new BindChecker(this);
        checker.check(new StartUploadTask(this));
        recording = true;

        // DelayedStopTask is scheduled on the main-thread handler to run ten seconds after
        // recording starts.
        handler.postDelayed(new DelayedStopTask(this), 10 * 1000);
      }
    }
  }

  @Override
  public Object onEvent(int what, Object... args) {
    Object result;
    switch (what) {
      // The one event code handled here stops the live session using the live fragment's current
      // state; any other code returns NOT_HANDLED so other listeners can handle it.
      case 163840001:
        if (livingFragment != null) {
          stopRecording(livingFragment.getState());
        }
        result = true;
        break;
      default:
        result = DefaultResults.NOT_HANDLED;
        break;
    }
    return result;
  }

  public void stopRecording(final int stopCode) {
    FragmentTransaction ft;
    // Guarded by livingFragment, which is cleared at the end, so repeated calls from onEvent,
    // onStop or the fragment only act once.
    if (livingFragment != null) {
      livingFragment.hideKeyboard();
      this.stopCode = stopCode;
      if (videoRecorder != null) {
        videoRecorder.a();
        releaseRecorder();
      }
      if (camera != null) {
        camera.stopPreview();
      }
      final BindChecker checker;
      checker = new BindChecker(this);
      checker.check(new StopUploadTask(this));
      com.c.a.a(MyApplication.getInstance(), "record_stop", "" + livingFragment.getState());
      ft = getSupportFragmentManager().beginTransaction();
      ft.remove(livingFragment);
      endFragment = EndFragment.newInstance();
      ft.add(R.id.fragment_placeholder, endFragment);
      // commitAllowingStateLoss is used because this also runs from onStop, after the state may
      // have been saved, where a plain commit would throw.
      ft.commitAllowingStateLoss();
      livingFragment = null;
    }
  }

  /**
   * 切换摄像头闪光灯开关
   */
  public void toggleFlashButton(final Button flashBtn) {
    if (flashOn) {
      flashBtn.setBackgroundResource(R.drawable.video_recorder_btn_flash_off);
      turnOffTorch();
    } else {
      flashBtn.setBackgroundResource(R.drawable.video_recorder_btn_flash);
      turnOnTorch();
    }
    // The flag tracks what was requested, not what the camera reports.
    flashOn = !flashOn;
  }

  public void startLiving(final String contents) {
    // 开始直播
    com.c.a.e(MyApplication.getInstance(), "record_start_click");
    livingFragment = LivingFragment.newInstance();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // The live screen takes the prepare panel's place, as the end page takes the live screen's.
    if (prepareFragment != null) ft.remove(prepareFragment);
    ft.add(R.id.fragment_placeholder, livingFragment);
    ft.commitAllowingStateLoss();
    // Clearing prepareFragment marks the activity as live, so onStart no longer restarts the
    // preview and onStop ends the session instead of only releasing the camera.
    prepareFragment = null;
    this.contents = contents;
    if (restartAfterLogin) {
      // After login, recording starts 800 ms later through DelayedStartTask instead of right away.
      handler.postDelayed(new DelayedStartTask(this), 800);
    } else {
      startRecording();
    }
  }

  public boolean hasFlash() {
    if (camera != null) {
      try {
        final Camera.Parameters parameters = camera.getParameters();
        final List<String> modes = parameters.getSupportedFlashModes();
        return (modes != null && modes.size() != 0);
      } catch (Throwable t) {
        // try ignore
      }
    }
    // With no camera, or when reading its parameters fails, the method answers true; it answers
    // false only when the camera reports an empty or null flash-mode list.
    return true;
  }

  public String getContents() {
    return contents;
  }

  public void switchCamera(Button flashBtn) {
    int angle = 0;
    if (videoRecorder != null) {
      // The recorder is signalled before the camera is released and signalled again with b() once
      // the new camera is attached below.
      videoRecorder.c();
    }
    releaseCamera();
    // Clearing the cache makes startPreview read the new camera's supported sizes.
    previewSizes = null;
    if (cameraId == cameraHelper.getCameraId(0)) {
      cameraId = cameraHelper.getCameraId(1);
    } else {
      cameraId = cameraHelper.getCameraId(0);
    }
    startPreview();

    if (cameraHelper.isFrontCamera(cameraId)) {
      angle = 180;
      flashBtn.setVisibility(View.INVISIBLE);// 切到前置隐藏FLASH按钮
    } else {
      // A back camera is reopened with flash off, so the flag and icon are reset to match.
      flashOn = false;
      flashBtn.setBackgroundResource(R.drawable.video_recorder_btn_flash_off);
      flashBtn.setVisibility(View.VISIBLE);// 切到后置显示FLASH按钮
    }
    if (videoRecorder != null) {
      // Relies on startPreview having refilled previewSizes; otherwise choosePreviewSize returns
      // null here.
      Camera.Size size = choosePreviewSize();
      videoRecorder.a(camera, angle, size.width, size.height, size.width, size.height, frameRate, bitRate);
      videoRecorder.b();
    }
    com.c.a.e(MyApplication.getInstance(), "record_camera_click");
  }

  public void requestLogin(final String contents) {
    com.c.a.e(MyApplication.getInstance(), "first_record_start");
    this.contents = contents;
    final Intent intent = new Intent(this, MobileLoginActivity.class);
    startActivityForResult(intent, REQUEST_LOGIN);
  }

  public void onCancel() {
    finishWithResult();
  }

  public boolean isCameraAvailable() {
    return cameraHelper.isCameraAvailable();
  }

  public void onFirstRecordClose() {
    // 退出
    if (firstRecord) {
      com.c.a.e(MyApplication.getInstance(), "first_record_close");
    }
    finishWithResult();
  }

  public int getDurationLevel() {
    int i = 1;
    if (videoRecorder != null) {
      final int length = videoRecorder.g();
      // Groups the value reported by g() into steps of ten: 0 to 9 gives 1, 35 gives 4, and 50 or
      // more gives 6. Negative values also give 1, and the result is 1 when there is no recorder.
      if (length < 10) {
        i = 1;
      } else if (length >= 10 && length < 20) {
        i = 2;
      } else if (length >= 20 && length < 30) {
        i = 3;
      } else if (length >= 30 && length < 40) {
        i = 4;
      } else if (length >= 40 && length < 50) {
        i = 5;
      } else if (length >= 50 && length < 60) {
        i = 6;
      } else {
        i = 6;
      }
    }
    return i;
  }

  public void onExit() {
    finishWithResult();
  }

  public void onReserved() {
  }

  public void playKissAnimation() {

    // Calls within five seconds of the last one are ignored. A kiss at time t blocks a call at
    // t+3000; one at t+5001 plays.
    if (lastKissTime == 0 || (System.currentTimeMillis() - lastKissTime) > 5000) {
      if (lipsImage != null) {
        lipsImage.clearAnimation();
        lipsImage.setVisibility(View.INVISIBLE);
      }
      if (kissAnimation == null) {
        // Loaded once and reused; fill-after keeps the final frame until the next call clears it.
        kissAnimation = AnimationUtils.loadAnimation(this, R.anim.lips_animation_alpha_scale);
        kissAnimation.setFillAfter(true);
        kissAnimation.setAnimationListener(new KissAnimationListener(this));
      }
      lipsImage.startAnimation(kissAnimation);
      // 上报
      final BindChecker checker;
      checker = new BindChecker(this);
      checker.check(new KissUploadTask(this));
      // The time is recorded only when the animation actually plays, so ignored calls do not
      // extend the five-second window.
      lastKissTime = System.currentTimeMillis();
      com.c.a.e(MyApplication.getInstance(), "record_kissback");
    }
  }

  public void takeScreenshot() {
    screenshotTaken = true;
    markFinishing();
    screenShotMask.setVisibility(View.VISIBLE);
    // The mask fades from half opacity to clear over 200 ms as a visual flash while the capture
    // runs.
    ObjectAnimator animator = ObjectAnimator.ofFloat(screenShotMask, "alpha", 0.5f, 0f);
    animator.addListener(new KissPlayListener(this));
    animator.setDuration(200);
    animator.start();
    final ScreenshotHelper helper = new ScreenshotHelper();
    helper.capture();
    Toast.makeText(this, "截屏成功，图片已保存到相册中", Toast.LENGTH_SHORT).show();
    com.c.a.e(MyApplication.getInstance(), "record_recording_screenshot");
  }

  /*
   * system
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == REQUEST_LOGIN) {
      // Per the branches below, 1001 means the login screen succeeded and 1002 that it failed; any
      // other code is ignored.
      if (resultCode == 1001) {
        Intent loginIntent = new Intent("com.bralefen.broadcast.loginsucess");
        sendBroadcast(loginIntent);
        // Must be set before startLiving, which reads it to delay recording and reopen the camera.
        this.restartAfterLogin = true;
        startLiving(contents);
      } else if (resultCode == 1002) {
        // login failed
        Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // 监听到按下返回键, 关闭界面
    if (endFragment != null) {
      finishWithResult();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_close:
        closeActivity();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here is undone in onDestroy; without that the event center would keep calling a
    // destroyed activity.
    AppLifecycleRegistry.getInstance().getEventCenter().register(this);

    // hide title
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    final RelativeLayout.LayoutParams params;

    try {
      String stringValue = getIntent().getStringExtra("first");
      if (stringValue != null && stringValue.equalsIgnoreCase("first")) {
        firstRecord = true;
      }
    } catch (Exception e) {
    }

    if (recordSession == null) {
      recordSession = new RecordSession(this);
    }
    cameraHelper = new CameraHelper(this);
    setContentView(R.layout.activity_video_living);
    displayMetrics = getResources().getDisplayMetrics();
    handler = new Handler();
    textureView = (TextureView) findViewById(R.id.texture_view);
    textureView.setSurfaceTextureListener(this);

    screenShotMask = findViewById(R.id.screen_shot_mask);
    lipsImage = (ImageView) findViewById(R.id.lips_iv);
    // The fragment area covers the screen minus the status bar, matching the area
    // computePreviewLayout fills.
    params = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels
                                                                         - FontHelper.getStatusBarHeight(this));
    final FrameLayout fragmentHolder;
    fragmentHolder = (FrameLayout) findViewById(R.id.fragment_placeholder);
    fragmentHolder.setLayoutParams(params);
    prepareFragment = PrepareFragment.newInstance();
    getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, prepareFragment).commitAllowingStateLoss();
    contents = getIntent().getStringExtra("CONTENTS");
    canRecord = getIntent().getBooleanExtra("IS_CAN_RECORD", false);
    canShare = getIntent().getBooleanExtra("IS_CAN_SHARE", false);
    boolean isCanLocation = getIntent().getBooleanExtra("IS_CAN_LOCATION", false);
    // The location is read only when the launcher passes IS_CAN_LOCATION; otherwise both
    // coordinates stay 0.
    if (isCanLocation) {
      // 获取用户的当前位置
      longitude = LocationUtils.getLongitude(LivingActivity.this);
      latitude = LocationUtils.getLatitude(LivingActivity.this);
    }

    String loc = getIntent().getStringExtra("LOC");
    // 如果没名字，随便起一个
    if (TextUtils.isEmpty(loc)) {
      loc = "火星";
    }
    String room = getIntent().getStringExtra("SN");
    String slave = getIntent().getStringExtra("SIG");
    String url = getIntent().getStringExtra("PLAYKEY");
    String relayId = getIntent().getStringExtra("RELAYID");
    ArrayList serverList = (ArrayList) getIntent().getSerializableExtra("SERVERS");
    // finish only schedules closing, so the rest of onCreate still runs and copies the empty
    // values into the session settings.
    if (TextUtils.isEmpty(room) || TextUtils.isEmpty(slave) || TextUtils.isEmpty(url) || TextUtils.isEmpty(relayId)) {
      //格式不正确，关闭页面
      Toast.makeText(LivingActivity.this,"直播数据有错误，请重试！",Toast.LENGTH_SHORT).show();
      finish();
    }
    // These settings feed initRecorder and LiveRecordListener when recording starts.
    recordSession.getSettings().location = loc;
    recordSession.getSettings().sn = room;
    recordSession.getSettings().servers = serverList;
    recordSession.getSettings().sig = slave;
    recordSession.getSettings().playKey = url;
    recordSession.getSettings().relayId = relayId;
    com.c.a.e(MyApplication.getInstance(), "record_editpage_succ");
    overridePendingTransition(R.anim.push_up_in, R.anim.fake_animation);
  }

  @Override
  protected void onDestroy() {
    AppLifecycleRegistry.getInstance().getEventCenter().unregister(this);
    destroyed = true;
    // The debug streams are closed and cleared here; errors while closing are ignored.
    if (yuvStream != null) {
      try {
        yuvStream.flush();
        yuvStream.close();
      } catch (Exception e) {
      }
      yuvStream = null;
    }
    if (debugStream != null) {
      try {
        debugStream.flush();
        debugStream.close();
      } catch (Exception e) {
      }
      debugStream = null;
    }
    // The recorder is released before the camera it was given.
    releaseRecorder();
    releaseCamera();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    LogUtils.print("onstart", "start");
    ActivityTracker.attach(this);

    // Restarts the preview when returning to the prepare stage after onStop released the camera.
    // The first preview comes from onSurfaceTextureAvailable, since surfaceTexture is still null
    // on the first start.
    if (prepareFragment != null && surfaceTexture != null) {
      startPreview();
    }
    super.onStart();
  }

  @Override
  protected void onStop() {
    LogUtils.print("onStop", "stop");
    ActivityTracker.detach();
    // Before going live only the camera is freed so other apps can use it. During a live session
    // the recording is stopped instead, so returning shows the end page.
    if (prepareFragment != null) {
      releaseCamera();
      super.onStop();
    } else {
      if (livingFragment != null) {
        stopRecording(livingFragment.getState());
      }
      super.onStop();
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
    // The texture is stored first because startPreview binds the camera to it; going live follows
    // immediately with the contents text from the Intent.
    surfaceTexture = st;
    startPreview();
    startLiving(contents);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
    // Returning true lets the view release the SurfaceTexture.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {

  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture st) {

  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The flag only changes once, on the first time the window gains focus.
    if (hasFocus && waitingFocus) {
      waitingFocus = false;
    }
  }

}
