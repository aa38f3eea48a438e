/*
 * Sets up a hardware encoder at fixed 360x640, 2000000 bit/s and 30 fps, then a render environment
 * that draws one image texture onto the encoder's input surface. Encoded chunks come back through
 * the onCapEs callback and are appended to a .264 file on external storage, named with the current
 * time in milliseconds. init must run first: the encoder is created before the render environment
 * because the environment draws into m_encoder.getSurface(). setEof asks the encoder to finish,
 * and release closes the encoder, the renderer and the file in that order.
 */
package com.lorriro.codec;

import android.os.Environment;

import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;
import com.alberen.shader.BitmapTexture;
import com.alberen.utils.CopyShaderEx;
import com.lorriro.render.SLRenderEnv;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SLHWEncodeAsyncDemo {
    private static final String TAG = SLHWEncodeAsyncDemo.class.getSimpleName();
    private static final int m_nType = 0;
    private static final int m_nWidth = 360;
    private static final int m_nHeight = 640;
    private static final int m_nBitRate = 2000000;
    private static final int m_nFrameRate = 30;
    private static final int m_nKeyInterval = 1;

    private SLHWEncodeAsyncCtrl m_encoder = null;

    //渲染
    private SLRenderEnv m_env;


    /**
     * When false, test_upload_h264 returns at once, so no file is opened or written.
     */
    private boolean m_bIsTestUpload = true;

    private FileOutputStream m_outputStream = null;
    private String m_strFile = "";

    /**
     * Reusable copy buffer whose length only grows; m_upload_size tracks its current capacity.
     */
    private byte[] m_upload_data = null;
    private int m_upload_size = 0;

    public int init(){
        m_encoder = new SLHWEncodeAsyncCtrl();
        // Each encoded chunk arrives with its byte length, pts and key-frame flag, and is written
        // to the file before it is logged.
        int nret = m_encoder.init(new video_cap_interf() {
            @Override
            public int onCapEs(ByteBuffer bytebuffer, int i_nOutLen, long i_nvideoPTS, long lCapUS, int i_bKeyFrame) {
                test_upload_h264(bytebuffer, i_nOutLen);

                com.ralrito.utils.LogDebug.i(TAG, "onCapEs size " + i_nOutLen + " pts " + i_nvideoPTS + " flags " +i_bKeyFrame);
                return 0;
            }

            @Override
            public int onFlag(int i_nFlag) {
                return 0;
            }

            @Override
            public int onErr(int errCode) {
                com.ralrito.utils.LogDebug.i(TAG, "onErr");
                return 0;
            }

            @Override
            public void onPreEncodeNotify(long pts) {

            }

            @Override
            public int onEof() {
                LogDebug.i(TAG,"onEof");
                return 0;
            }
        }, m_nWidth, m_nHeight, m_nBitRate, m_nFrameRate,m_nKeyInterval,m_nType);
        // On a negative result the render setup is skipped and m_env stays null, which release
        // already allows for.
        if(nret < 0)
            return nret;

        //渲染初始化
        m_env = new SLRenderEnv();
        // The renderer targets the encoder's input surface, so frames drawn here become encoder
        // input.
        m_env.init(true,m_nWidth,m_nHeight,m_encoder.getSurface());
        // init loads the image into a texture and builds the copy shader, draw copies that texture
        // on each frame, and release frees both and nulls them so a second release does nothing.
        m_env.addCallback(new SLRenderEnv.glDrawCallback() {
            private BitmapTexture texture;
            private CopyShaderEx m_shader;
            @Override
            public int init() {
                texture = new BitmapTexture();
                texture.init("/mnt/sdcard/4.jpg");
                m_shader = new CopyShaderEx(1);
                m_shader.init(1, 1);
                return 0;
            }

            @Override
            public int draw() {
                m_shader.draw(texture.getTextureId());
                return 0;
            }

            @Override
            public int release() {
                if(m_shader != null){
                    m_shader.release();
                    m_shader = null;
                }
                if(texture != null){
                    texture.release();
                    texture = null;
                }
                return 0;
            }

            @Override
            public int nodraw() {
                return 0;
            }
        });

        return nret;
    }

    /**
     * Each resource is null-checked, so calling this before init or after a failed init does not
     * throw.
     */
    public void release(){
        if(m_encoder != null){
            m_encoder.release();
            m_encoder = null;
        }
        if (m_env != null){
            m_env.release();
        }
        if (m_outputStream != null) {
            try {
                m_outputStream.close();
            } catch (IOException e) {
                LogDebug.i(TAG, "close output error " + e);
            }
            // The reference is cleared even when close fails, so the next chunk would open a new
            // file.
            m_outputStream = null;
        }
    }

    /**
     * Opens the output file on the first chunk, then copies i_nOutLen bytes from the buffer's
     * current position into m_upload_data and writes them out. Example: chunks of 1000, 600 and
     * 1500 bytes allocate arrays of 1000 and then 1500, while the 600-byte chunk reuses the
     * 1000-byte array.
     */
    private void test_upload_h264(ByteBuffer bytebuffer, int i_nOutLen) {
        try {
            if (!m_bIsTestUpload) {
                return;
            }
            if (m_outputStream == null) {
                m_strFile = Environment
                        .getExternalStorageDirectory()
                        + "/"
                        + System.currentTimeMillis()
                        + ".264";
                m_outputStream = new FileOutputStream(m_strFile);
            }
            if (m_outputStream != null) {
                if (i_nOutLen > m_upload_size) {
                    m_upload_data = null;
                    m_upload_data = new byte[i_nOutLen];
                    m_upload_size = i_nOutLen;
                    LogDebug.i(TAG, "upload size " + m_upload_size);
                }
                com.ralrito.utils.LogDebug.i(TAG, "get m_upload_data " + i_nOutLen + " capability "+ bytebuffer.capacity());
                // Reads from the buffer's current position and advances it; if fewer than
                // i_nOutLen bytes remain, ByteBuffer throws BufferUnderflowException.
                bytebuffer.get(m_upload_data, 0, i_nOutLen);
                try {
                    m_outputStream.write(m_upload_data, 0, i_nOutLen);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // Resets the position to 0 after the copy, so the caller sees the buffer from its
                // start again.
                bytebuffer.rewind();
            }
        } catch (IOException e) {
            // File errors become unchecked exceptions that leave onCapEs and reach whatever
            // invoked the callback.
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing when init was never called or release already ran.
     */
    public void setEof() {
        if(m_encoder != null) {
            com.ralrito.utils.LogDebug.i(TAG, "seteof enter");
            m_encoder.set_eof();
        }
    }
}
