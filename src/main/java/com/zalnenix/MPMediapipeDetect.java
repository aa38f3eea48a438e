/*
 * Runs a one-shot face check on a single bitmap with a MediaPipe face-effect processor, on a
 * worker thread owned by each instance. detect() checks its arguments, stores the callback and
 * queues one job. That job tears down any earlier setup, creates an EGL core, uploads the bitmap
 * as a GL texture, opens the processor on that EGL context and feeds it the texture as one frame.
 * It then polls until the listener flags a detection, release() is called or the timeout passes,
 * and reports the outcome once through the callback. release() raises a flag before queuing the
 * teardown so a polling job can leave its loop.
 */
package com.zalnenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.google.mediapipe.framework.AppTextureFrame;
import com.ralrito.utils.LogDebug;
import com.alberen.utils.ShaderUtils;
import com.utils.thread.BaseThreadEx;

import net.melraro.gdxImpl.AndroidEGLImpl;

public class MPMediapipeDetect extends BaseThreadEx {
    private int m_bitmap_width = 0;
    private int m_bitmap_height = 0;
    /**
     * Output array for the texture generator; closeDetector passes it back to glDeleteTextures.
     */
    private int[] m_texture_id = new int[1];
    /**
     * -12345 marks "no texture"; closeDetector deletes only when this is non-negative and then
     * restores the marker, so a second close does not delete again.
     */
    private int textureId = -12345;
    /**
     * Written by release() on the caller's thread and read by the polling loop, so it is volatile
     * to keep the write visible.
     */
    private volatile boolean m_released = false;
    /**
     * Set by the detect listener and read by the polling loop; reset before every run so a result
     * from an earlier run cannot count.
     */
    private volatile boolean m_detected = false;

    private AndroidEGLImpl m_eglCore;
    private MPFaceEffectProcessor m_face_effect_processor;

    private mediapipe_detect_cb m_cb;

    static public interface mediapipe_detect_cb {
        public void onDetectFailed(int error);
        public void onDetectSucceeded();
    }

    /**
     * Starts the worker immediately, so every instance keeps a thread until release() is called.
     */
    public MPMediapipeDetect() {
        super.start();
    }

    /**
     * Returns a negative value if texture creation or upload fails. The bitmap is recycled only
     * after a successful upload, so on failure the caller's bitmap is left intact. The recorded
     * size is later used for the frame that initFaceEffect builds.
     */
    private int buildTexture(Bitmap bitmap, boolean bRecycle) {
        int ret_val = 0;
        textureId = ShaderUtils.s_genTexId(1, m_texture_id);
        if(textureId < 0) {
            ret_val = -1;
        } else {
            m_bitmap_width = bitmap.getWidth();
            m_bitmap_height = bitmap.getHeight();
            ret_val = ShaderUtils.s_texImage2D(1, textureId, bitmap);
            if(ret_val >= 0 && bRecycle) {
                bitmap.recycle();
            }
        }
        return ret_val;
    }
    /**
     * The native asset manager is set up with the model before the EGL core is created; a negative
     * result from init makes detect report -2.
     */
    private int initEglCore(Context context, String strModel) {
        MPUtils.initializeNativeAssetManager(context, strModel);

        m_eglCore = new AndroidEGLImpl();
        int ret_val = m_eglCore.init(null, null);
        if(ret_val < 0) {
            LogDebug.e("MPMediapipeDetect", "m_eglCore init error");
        }
        return ret_val;
    }

    private int initFaceEffect(Context context, boolean bFlip) {
        m_face_effect_processor = new MPFaceEffectProcessor();
        m_face_effect_processor.open(context, m_eglCore.getNativeEglContext(), bFlip);

        // The listener is registered before the frame is sent, so a result for that frame cannot
        // arrive unheard. Only error codes 2 and 3 set m_detected; any other code is logged and
        // ignored, leaving the poll to run until it times out.
        m_face_effect_processor.setDetectListener(new MPDetectListener() {
            @Override
            public void onFaceEffect(int errorCode, long timestamp, byte[] blendShape) {
                LogDebug.i("MPMediapipeDetect", "onFaceEffect style " + errorCode + " time " + timestamp);

                if(errorCode == 3 ||
                        errorCode == 2) {
                    m_detected = true;
                    LogDebug.i("MPMediapipeDetect", "onFaceEffect success ");
                }
            }
        });

        AppTextureFrame frame = new AppTextureFrame(textureId, m_bitmap_width, m_bitmap_height);
        frame.setInUse();
        // Milliseconds times 1000 gives the frame timestamp in microseconds.
        frame.setTimestamp(System.currentTimeMillis() * 1000);
        m_face_effect_processor.getFrameProcessor().onNewFrame(frame);
        return 0;
    }

    /**
     * Returns 0 once the job is queued, or -1 without queuing if cb, context or bitmap is null;
     * strModel is not checked. The outcome arrives later through cb, called from the job:
     * onDetectSucceeded, or onDetectFailed with -2 (EGL), -3 (texture), -4 (face effect) or -10
     * (timeout).
     */
    public int detect(final Context context, final String strModel, final Bitmap bitmap,
                      final boolean bRecycle, final int timeout_ms, final boolean bFlip,
                      mediapipe_detect_cb cb) {
        int ret_val = -1;
        LogDebug.i("MPMediapipeDetect", "detect begin---------");
        if(cb == null) {
            LogDebug.e("MPMediapipeDetect", "detect cb is null, error");
        } else if(context == null) {
            LogDebug.e("MPMediapipeDetect", "context is null, error");
        } else if(bitmap == null) {
            LogDebug.e("MPMediapipeDetect", "i_bitmap is null, error");
        } else {
            ret_val = 0;
            m_cb = cb;
            AsyncQueueEvent(0, new Runnable() {
                @Override
                public void run() {
                  // Closing first lets one instance run detect repeatedly, releasing the
                  // processor, texture and EGL core left from the previous run.
                  closeDetector();
                  m_detected = false;
                  if(initEglCore(context, strModel) < 0) {
                      m_cb.onDetectFailed(-2);
                      LogDebug.e("MPMediapipeDetect", "priInit error");
                      return ;
                  }
                  if(buildTexture(bitmap, bRecycle) < 0) {
                      m_cb.onDetectFailed(-3);
                      LogDebug.e("MPMediapipeDetect", "priBuildTexture error");
                      return ;
                  }

                  if(initFaceEffect(context, bFlip) < 0) {
                      m_cb.onDetectFailed(-4);
                      LogDebug.e("MPMediapipeDetect", "priDetect error");
                      return ;
                  }

                  long begin = 0;
                  begin = System.currentTimeMillis();
                  // Busy-wait until the listener reports a face, release() is called or the timeout passes
                  while (true) {
                      if(m_released) {
                          break;
                      } else if(m_detected) {
                          m_cb.onDetectSucceeded();
                          LogDebug.i("MPMediapipeDetect", "detect success time is " + (System.currentTimeMillis() - begin));
                          break;
                      } else if((System.currentTimeMillis() - begin) > timeout_ms) {
                          m_cb.onDetectFailed(-10);
                          LogDebug.i("MPMediapipeDetect", "detect fail timeout " + (System.currentTimeMillis() - begin));
                          break;
                      }
                  }
                }
            });
        }
        return ret_val;
    }

    @Override
    public void release() {
        LogDebug.i("MPMediapipeDetect", "release enter");
        m_released = true;
        // m_released has already been set, so a detect job still polling breaks out, and the
        // teardown can then run before the thread is stopped.
        SyncQueueEvent(1, new Runnable() {
            @Override
            public void run() {
                closeDetector();
            }
        });

        super.release();
        LogDebug.i("MPMediapipeDetect", "release end==========");
    }

    /** Closes the face effect, deletes the texture and releases the EGL core, on the worker thread. */
    private void closeDetector() {
        LogDebug.i("MPMediapipeDetect", "close face effect enter---");
        if(m_face_effect_processor != null) {
            m_face_effect_processor.close();
            m_face_effect_processor = null;
        }
        LogDebug.i("MPMediapipeDetect", "close face effect");

        // The processor is closed first because it was opened on the EGL core's context; the
        // texture and the EGL core are released after it.
        if(textureId >= 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
            textureId = -12345;
        }
        LogDebug.i("MPMediapipeDetect", "delete texture");

        if(m_eglCore != null) {
            m_eglCore.release();
            m_eglCore = null;
        }
        LogDebug.i("MPMediapipeDetect", "core release");
    }
}
