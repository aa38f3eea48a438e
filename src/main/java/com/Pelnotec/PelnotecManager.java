/*
 * Call order: construct with a callback, init, set_param, then push_yuv from the producer and one
 * detect variant from the consumer, and release at the end. set_param uses both helpers without a
 * null check, so init must come first. Each frame taken by detect goes back to the pool after
 * detection, and the callback is notified before and after.
 */
package com.Pelnotec;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.PelnotecDetectCb;
import com.utils.array.ByteInfo;

import java.nio.IntBuffer;

/**
 * Links the frame producer (push_yuv) to the mask consumer (detect) through PelnotecListCtrl.
 */
public class PelnotecManager {
  /**
   * Result of the polling detect; buf stays null when nothing was detected, and matrix is set only
   * when the frame carried one and a buffer came back.
   */
  public static class PelnotecMask {
    public IntBuffer buf = null;
    public float[] matrix = null;
  }

  private static final String TAG = "PelnotecManager";
  /**
   * Poll limit: 500 attempts with a 1 ms sleep each, roughly half a second.
   */
  private static final int s_max_time = 500;
  private PelnotecDetect m_detect = null;
  private PelnotecListCtrl m_list = null;
  private boolean m_isQuit = false;
  private PelnotecDetectCb m_detect_cb;
  private int mStrokeSize = 0;

  public PelnotecManager(PelnotecDetectCb cb) {
    m_detect_cb = cb;
  }

  /**
   * Three outcomes: an empty mask when not initialized or when release stops the wait, null after
   * the poll limit, and otherwise a mask whose buf is PelnotecDetect's shared buffer, overwritten
   * by the next detection.
   */
  public PelnotecMask detect() {
    PelnotecMask fm = new PelnotecMask();
    if (m_list == null || m_detect == null) {
      LogDebug.e(TAG, "detect fail");
      return fm;
    }

    ByteInfo bi = null;
    int n = 0;
    while (!m_isQuit) {
      bi = m_list.pop_no_block();
      if (bi != null)
        break;
      n++;
      try {
        // An interrupt is only logged, and polling continues.
        Thread.sleep(1);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (n >= s_max_time) {
        LogDebug.e(TAG, "detect time is exceed ms: " + s_max_time);
        return null;
      }
    }
    if (bi == null) {
      return fm;
    }

    if (m_detect_cb != null) {
      m_detect_cb.onPelnotecDetectBegin(bi.start_time);
    }

    fm.buf = m_detect.detect(bi.data, bi.start_time, bi.nImgRotate, mStrokeSize);
    if (fm.buf != null && bi.hasMatrix) {
      // The matrix is copied because the frame's array is reused once the frame returns to the
      // pool.
      fm.matrix = new float[16];
      System.arraycopy(bi.matrix, 0, fm.matrix, 0, 16);
    }

    // The frame is returned only after the matrix copy, since the producer may overwrite it right
    // away.
    m_list.freeByteInfo(bi);

    if (m_detect_cb != null) {
      m_detect_cb.onPelnotecDetectEnd();
    }

    return fm;
  }

  public int getStrokeSize() {
    return mStrokeSize;
  }

  public int init() {
    m_isQuit = false;
    m_detect = new PelnotecDetect();
    m_list = new PelnotecListCtrl();
    return 0;
  }

  public int push_yuv(byte[] yuv_data, int nWidth, int nHeight, int rotation, long start_time, float[] matrix) {
    if (m_list == null)
      return -1;
    return m_list.push_scale(yuv_data, nWidth, nHeight, rotation, start_time, matrix);
  }

  public void release() {
    // Set first so that a waiting detect loop stops on its next check.
    m_isQuit = true;

    if (m_detect != null) {
      m_detect.release();
      m_detect = null;
    }

    if (m_list != null) {
      m_list.release();
      m_list = null;
    }
    m_detect_cb = null;
  }

  public void setStrokeSize(int mStrokeSize) {
    this.mStrokeSize = mStrokeSize;
  }

  public int set_param(String modelPath, int width, int height) {
    int ret = 0;
    // A failing detector setup skips the pool setup and returns its negative code.
    ret = m_detect.set_param(modelPath, width, height);
    if (ret < 0) {
      return ret;
    } else {
      ret = m_list.set_param(width, height);
    }
    return ret;
  }

  /**
   * Non-blocking: returns -1 if no frame is queued, and otherwise the result of PelnotecDetect
   * writing into inBuf.
   */
  public int detect(IntBuffer inBuf, int i_nImgWidth, int i_nImgHeight) {
    if (m_list == null || m_detect == null) {
      LogDebug.e(TAG, "detect fail");
      return -1;
    }

    ByteInfo bi = null;
    bi = m_list.pop_no_block();
    if (bi == null)
      return -1;

    if (m_detect_cb != null) {
      m_detect_cb.onPelnotecDetectBegin(bi.start_time);
    }

    int ret = m_detect.detect(inBuf, i_nImgWidth, i_nImgHeight, bi.data, bi.start_time, bi.nImgRotate, mStrokeSize);
    m_list.freeByteInfo(bi);

    if (m_detect_cb != null) {
      m_detect_cb.onPelnotecDetectEnd();
    }

    return ret;
  }
}
