/*
 * Wraps QhFabbyApi to turn a YUV frame into a per-pixel int result. set_param initializes the
 * library and sizes an internal int buffer to width*height. The byte[] detect fills and returns
 * that internal buffer, while the IntBuffer detect writes into a buffer the caller owns. release
 * tears the library down and drops the buffer, after which both detect methods refuse to run until
 * set_param succeeds again. Every public method is synchronized on the instance, so detection and
 * reconfiguration never overlap.
 */
package com.Pelnotec;

import android.graphics.Bitmap;

import com.ralrito.utils.LogDebug;
import com.qihoo.fabby.QhFabbyApi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

public class PelnotecDetect {
  private static final String TAG = "PelnotecDetect";
  
  private int m_pelnotecWidth = 0;
  private int m_pelnotecHeight = 0;
  /**
   * Reallocated by each successful set_param; the byte[] detect returns this same object, so the
   * next call overwrites its contents.
   */
  IntBuffer m_buf = null;
  private boolean bIsInit = false;

  private boolean m_bIsSave = false;

  public static final int RESIZE_256 = 256;
  public static final int RESIZE_240 = 240;
  public static final int RESIZE_320 = 320;
  /**
   * Static, so a change applies to all instances; passed to every detectYUV call.
   */
  public static int MASK_SIZE = RESIZE_320;
  /**
   * Static and 0.0f by default; passed to every detectYUV call.
   */
  public static float FEATHER_VALUE;

  private void destroy() {
    QhFabbyApi.destroy();
  }

  /**
   * destroy is called only while init had succeeded, so a second release does not destroy again.
   */
  private void reset() {
    if (bIsInit) {
      destroy();
      bIsInit = false;
    }
  }

  private void saveTest(IntBuffer buf) {
    if (m_bIsSave) {
      FileOutputStream stream = null;
      try {
        stream = new FileOutputStream("/mnt/sdcard/pelnotec.jpg");
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      Bitmap bmp = Bitmap.createBitmap(buf.array(), m_pelnotecWidth, m_pelnotecHeight, Bitmap.Config.ARGB_8888);
      bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
      m_bIsSave = false;
    }
  }

  public synchronized void release() {
    reset();
    m_buf = null;
  }

  public synchronized int set_param(String modelPath, int width, int height) {
    int nRet = 0;
    // Non-positive sizes return -1 before any state changes.
    if (width <= 0 || height <= 0) {
      nRet = -1;
      return nRet;
    }
    // The native init runs until it succeeds once per instance. Later calls only change the size and
    // reallocate the buffer.
    if (!bIsInit) {
      nRet = QhFabbyApi.init(modelPath);
      // A failing init returns its negative code and leaves the size and buffer untouched.
      if (nRet < 0)
        return nRet;
      bIsInit = true;
    }
    m_buf = null;
    m_pelnotecWidth = width;
    m_pelnotecHeight = height;
    // One int per pixel; for example, 640x480 gives 307200 ints.
    m_buf = IntBuffer.allocate(m_pelnotecWidth * m_pelnotecHeight);
    return nRet;
  }

  /**
   * Returns null when not initialized or after release; otherwise it returns the shared internal
   * buffer.
   */
  public synchronized IntBuffer detect(byte[] buf, long start_time, int i_nImgRotate,
      int mStroke) {
    IntBuffer retBuf = null;
    if (!bIsInit) {
      LogDebug.e(TAG, "detect init is false");
      return retBuf;
    }
    if (m_buf == null) {
      LogDebug.e(TAG, "detect buf is null");
      return retBuf;
    }

    int imgRotate = 1;
    // Maps degrees to the rotation code passed to the library: 0 to 0, 90 to 3, 180 to 2, and
    // every other value, 270 included, to 1.
    switch (i_nImgRotate) {
    case 0:
      imgRotate = 0;
      break;
    case 90:
      imgRotate = 3;
      break;
    case 180:
      imgRotate = 2;
      break;
    default:
      imgRotate = 1;
      break;
    }

    LogDebug.i(TAG, "i_nImgRotate " + i_nImgRotate);
    // end_time marks the start of detection; its gap from start_time is logged as compare time.
    long end_time = System.currentTimeMillis();
    // Uses the size from set_param, so buf must hold a frame of that size; RESIZE_240 is passed on
    // every call.
    QhFabbyApi.detectYUV(buf, m_pelnotecWidth, m_pelnotecHeight, imgRotate, RESIZE_240, m_buf.array(),
        MASK_SIZE, mStroke, FEATHER_VALUE);

    long detect_time = System.currentTimeMillis();
    LogDebug.e(TAG, "pelnotecDetect width " + m_pelnotecWidth + " height " + m_pelnotecHeight
        + " compare time " + (end_time - start_time) + " detect time " + (detect_time - end_time));
    return m_buf;
  }

  /**
   * Returns -1 when not initialized or when buf is null, and otherwise 0 whatever detectYUV did;
   * buf must be array-backed for buf.array() to work.
   */
  public synchronized int detect(IntBuffer buf, int i_nImgWidth, int i_nImgHeight, byte[] imgData,
      long start_time, int i_nImgRotate, int mStroke) {
    if (!bIsInit) {
      LogDebug.e(TAG, "detect init is false");
      return -1;
    }
    if (buf == null) {
      LogDebug.e(TAG, "detect buf is null");
      return -1;
    }

    int imgRotate = 1;
    switch (i_nImgRotate) {
      case 0:
        imgRotate = 0;
        break;
      case 90:
        imgRotate = 3;
        break;
      case 180:
        imgRotate = 2;
        break;
      default:
        imgRotate = 1;
        break;
    }

    LogDebug.i(TAG, "i_nImgRotate " + i_nImgRotate);
    long end_time = System.currentTimeMillis();
    // Here the frame size comes from the caller, not from set_param.
    QhFabbyApi.detectYUV(imgData, i_nImgWidth, i_nImgHeight, imgRotate, RESIZE_240, buf.array(),
        MASK_SIZE, mStroke, FEATHER_VALUE);
    long detect_time = System.currentTimeMillis();
    LogDebug.e(TAG, "pelnotecDetect width " + i_nImgWidth + " height " + i_nImgHeight
        + " compare time " + (end_time - start_time) + " detect time " + (detect_time - end_time));
    return 0;
  }
}
