/*
 * Keeps a pool of two NV21 frame buffers between a producer and a consumer. push_scale first
 * returns every queued frame to the free pool, so only the newest frame waits, then scales the
 * source into a free buffer and queues it. The consumer takes a frame with pop_no_block and must
 * hand it back with freeByteInfo, or the pool runs dry and push_scale drops frames. Until
 * set_param runs, every operation does nothing.
 */
package com.Pelnotec;

import com.lorriro.libyuv2.SLEntryLibYuv2;
import com.utils.array.ByteInfo;
import com.utils.array.ByteInfoArray;

public class PelnotecListCtrl {
  private static final String TAG = "PelnotecListCtrl";
  private ByteInfoArray mFreedByteArray = null;
  private ByteInfoArray mUsedByteArray = null;
  private int m_width = 0;
  private int m_height = 0;
  private SLEntryLibYuv2 mLibYuv2;

  public synchronized void freeByteInfo(ByteInfo in) {
    if (mFreedByteArray == null)
      return;
    mFreedByteArray.push(in);
  }

  public synchronized ByteInfo pop_no_block() {
    ByteInfo bi = null;
    if (mUsedByteArray == null || mFreedByteArray == null)
      return bi;
    return mUsedByteArray.popNoBlock();
  }

  public synchronized int push_scale(byte[] srcData, int srcW, int srcH, int rotation,
      long start_time, float[] matrix) {
    int ret = 0;
    if (mUsedByteArray == null || mFreedByteArray == null)
      return ret;
    int n = mUsedByteArray.getSize();
    // The loop is bounded by the queue size read beforehand and stops early if the queue empties.
    for (int i = 0; i < n; i++) {
      ByteInfo bi = mUsedByteArray.popNoBlock();
      if (bi != null) {
        mFreedByteArray.push(bi);
      } else {
        break;
      }
    }

    // With no free buffer the frame is dropped, and 0 is still returned.
    if (mFreedByteArray.getSize() > 0) {
      ByteInfo bi = mFreedByteArray.popBlock();
      if (bi != null) {
        bi.start_time = start_time;
        bi.nImgRotate = rotation;
        // Scales to the size from set_param, whatever srcW and srcH are.
        mLibYuv2.nv21ScaleAndRotate(srcData, srcW, srcH, bi.data, m_width, m_height, 0);

        if (matrix != null) {
          bi.hasMatrix = true;
          // The source matrix must hold at least 16 floats.
          System.arraycopy(matrix, 0, bi.matrix, 0, 16);
        } else {
          bi.hasMatrix = false;
        }
        
        mUsedByteArray.push(bi);
      }
    }
    return 0;
  }

  public synchronized void release() {
    if (mLibYuv2 != null) {
      mLibYuv2.release();
      mLibYuv2 = null;
    }
    if (mFreedByteArray != null) {
      mFreedByteArray.join();
      mFreedByteArray.release();
      mFreedByteArray = null;
    }
    if (mUsedByteArray != null) {
      mUsedByteArray.join();
      mUsedByteArray.release();
      mUsedByteArray = null;
    }
  }

  /**
   * Releases any previous pools first. Each buffer holds width*height*3/2 bytes; for example,
   * 640x480 gives 460800 bytes.
   */
  public synchronized int set_param(int width, int height) {
    release();
    m_width = width;
    m_height = height;
    mFreedByteArray = new ByteInfoArray();
    mFreedByteArray.create(2, m_width * m_height * 3 / 2);
    mUsedByteArray = new ByteInfoArray();
    mLibYuv2 = new SLEntryLibYuv2();
    return 0;
  }
}
