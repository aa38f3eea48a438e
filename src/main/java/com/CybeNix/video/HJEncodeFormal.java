/*
 * Wraps an Android MediaCodec H.264 or H.265 encoder that reads frames from its own input Surface
 * and passes the encoded output to a listener. The expected order is setEncodeParams and
 * setListener, then init (which reads the stored parameters), then getInputSurface for the frame
 * producer. After that, encode is called repeatedly and drains at most one output buffer per call,
 * signalEof ends the input, and release frees everything. When the codec reports its output
 * format, the codec config is built into mVideoExtra and offered to the listener before the first
 * frame. Failures are logged, forwarded to onError and returned as -1.
 */
package com.CybeNix.video;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.CybeNix.utils.HJLog;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class HJEncodeFormal extends HJBaseEncoder {
    private static final String TAG = "HJEncodeFormal";
    private static final String MIME_H264 = "video/avc";
    private static final String MIME_H265 = "video/hevc";

    private final int mCodecType;
    private final String mMimeType;
    /**
     * These defaults apply only if setEncodeParams is not called before init; the key interval is
     * in seconds.
     */
    private int mWidth = 720;
    private int mHeight = 1280;
    private int mBitrate = 1500 * 1000;
    private int mFrameRate = 15;
    private int mKeyIntervalSec = 2;

    private MediaCodec mEncoder;
    private MediaFormat mEncodedFormat;
    private MediaCodec.BufferInfo mBufferInfo;
    private Surface mInputSurface;
    private HJVideoEncodeListener mListener;
    /**
     * Holds the codec config at position 0 with the limit at its end; it is only handed out as
     * duplicates, so its own position never moves.
     */
    private ByteBuffer mVideoExtra;
    /**
     * Becomes true only once the listener accepts the config, and is cleared by release so that a
     * fresh init sends the config again.
     */
    private boolean mExtraSent;
    private boolean mEof;

    public HJEncodeFormal(int codecType) {
        // Any value other than the H.265 constant falls back to H.264, so 7 yields "video/avc".
        boolean isH265 = codecType == HJVideoEncodeConstants.VIDEO_CODEC_H265;
        mCodecType = isH265 ? HJVideoEncodeConstants.VIDEO_CODEC_H265
                : HJVideoEncodeConstants.VIDEO_CODEC_H264;
        mMimeType = isH265 ? MIME_H265 : MIME_H264;
    }

    @Override
    public int init() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mMimeType, mWidth, mHeight);
            // Surface color format means input comes from a Surface instead of queued buffers,
            // which is why createInputSurface is needed below.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mKeyIntervalSec);

            mBufferInfo = new MediaCodec.BufferInfo();
            mEncoder = MediaCodec.createEncoderByType(mMimeType);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires createInputSurface to be called after configure and before
            // start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            HJLog.i(TAG, "encoder started format=" + format);
            return 0;
        } catch (Throwable t) {
            // Clears any partly built codec so that a later init starts from nothing.
            release();
            return notifyError(-1, "encoder init failed: " + t.getMessage());
        }
    }

    @Override
    public int release() {
        // Frees the surface, then stops and releases the codec, swallowing codec exceptions; this
        // always returns 0, and a second call finds nothing left to free.
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (Throwable ignored) {
            }
            try {
                mEncoder.release();
            } catch (Throwable ignored) {
            }
            mEncoder = null;
        }
        mBufferInfo = null;
        mEncodedFormat = null;
        mVideoExtra = null;
        mExtraSent = false;
        mEof = false;
        return 0;
    }

    @Override
    public int setEncodeParams(int width, int height, int bitrate, int fps, int keyint) {
        // Clamps each value: width, height and fps to at least 1, bitrate to at least 128000, and
        // key interval to at least 0. For example, a bitrate of 50000 becomes 128000. The values
        // take effect only at the next init.
        mWidth = Math.max(1, width);
        mHeight = Math.max(1, height);
        mBitrate = Math.max(128 * 1000, bitrate);
        mFrameRate = Math.max(1, fps);
        mKeyIntervalSec = Math.max(0, keyint);
        return 0;
    }

    @Override
    public void setListener(HJVideoEncodeListener listener) {
        mListener = listener;
    }

    @Override
    public Surface getInputSurface() {
        return mInputSurface;
    }

    @Override
    public ByteBuffer getVideoExtra() {
        // The duplicate shares the bytes but has its own position and limit, so a caller reading
        // it leaves the stored buffer intact.
        return mVideoExtra == null ? null : mVideoExtra.duplicate();
    }

    @Override
    public int adjustBitrate(int bitrate) {
        // Returns -1 before init or after release, without calling onError.
        if (mEncoder == null) {
            return -1;
        }
        try {
            Bundle params = new Bundle();
            // Changes the bitrate of the running codec; unlike setEncodeParams, the value is not
            // clamped.
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            mEncoder.setParameters(params);
            return 0;
        } catch (Throwable t) {
            return notifyError(-1, "adjust bitrate failed: " + t.getMessage());
        }
    }

    @Override
    public int encode() {
        // With no codec, or once end of stream has been seen, CODEC_EOF is returned so that the
        // driving loop stops.
        if (mEncoder == null || mEof) {
            return HJVideoEncodeConstants.CODEC_EOF;
        }
        try {
            // Waits up to 10000 microseconds (10 ms) for one encoded buffer.
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return HJVideoEncodeConstants.WOULD_BLOCK;
            }
            // The new output format carries the csd buffers, so the config is built and offered
            // here before any frame arrives.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mEncodedFormat = mEncoder.getOutputFormat();
                int headerRet = writeHeader();
                if (headerRet < 0) {
                    return headerRet;
                }
                return 0;
            }
            // Any other negative info code is treated as nothing ready yet.
            if (index < 0) {
                return HJVideoEncodeConstants.WOULD_BLOCK;
            }

            ByteBuffer encodedBuffer = mEncoder.getOutputBuffer(index);
            if (encodedBuffer == null) {
                mEncoder.releaseOutputBuffer(index, false);
                return HJVideoEncodeConstants.WOULD_BLOCK;
            }
            // Config buffers are not sent as frames because the config already comes from the
            // output format, but the buffer still passes through the end-of-stream check below.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                mBufferInfo.size = 0;
            }
            if (mBufferInfo.size > 0) {
                // Retries delivery when the listener was absent or rejected the config earlier; on
                // failure the buffer goes back to the codec and the error is returned.
                if (!mExtraSent) {
                    int extraRet = dispatchExtra();
                    if (extraRet < 0) {
                        mEncoder.releaseOutputBuffer(index, false);
                        return extraRet;
                    }
                }

                // Restricts the payload to offset..offset+size; for offset 0 and size 4096, the
                // slice is 4096 bytes.
                encodedBuffer.position(mBufferInfo.offset);
                encodedBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                ByteBuffer payload = encodedBuffer.slice();
                // Converts microseconds to milliseconds, so 66666 becomes 66, and the same value
                // is passed as both pts and dts.
                long pts = mBufferInfo.presentationTimeUs / 1000L;
                // MDAT is always set; a key frame adds KEY_FRAME, giving 1|2 = 3.
                int flags = HJVideoEncodeConstants.MDAT;
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    flags |= HJVideoEncodeConstants.KEY_FRAME;
                }
                if (mListener != null) {
                    int callbackRet = mListener.onVideoFrame(payload, payload.remaining(), pts, pts, flags);
                    // A failing frame callback is only logged; the buffer is still released and
                    // encoding continues.
                    if (callbackRet < 0) {
                        HJLog.e(TAG, "onVideoFrame failed ret=" + callbackRet);
                    }
                }
            }

            // An end-of-stream buffer may also carry data, which has already been delivered above;
            // the buffer is returned to the codec on this path as well.
            boolean eof = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            mEncoder.releaseOutputBuffer(index, false);
            // After this, every call returns CODEC_EOF until release resets mEof.
            if (eof) {
                mEof = true;
                if (mListener != null) {
                    mListener.onEof();
                }
                return HJVideoEncodeConstants.CODEC_EOF;
            }
            return 0;
        } catch (Throwable t) {
            return notifyError(-1, "encode failed: " + t.getMessage());
        }
    }

    @Override
    public int signalEof() {
        try {
            if (mEncoder != null) {
                // Ends Surface input; the remaining frames and the end-of-stream buffer then come
                // out through encode.
                mEncoder.signalEndOfInputStream();
            }
            return 0;
        } catch (Throwable t) {
            return notifyError(-1, "signal eof failed: " + t.getMessage());
        }
    }

    /**
     * For H.265 the config is csd-0 alone; for H.264 it is csd-0 followed by csd-1. Either way it
     * is copied into a direct buffer and then offered to the listener.
     */
    private int writeHeader() {
        if (mEncodedFormat == null) {
            return -1;
        }
        ByteBuffer csd0 = mEncodedFormat.getByteBuffer("csd-0");
        if (csd0 == null) {
            return notifyError(-1, "missing csd-0");
        }
        if (mCodecType == HJVideoEncodeConstants.VIDEO_CODEC_H265) {
            mVideoExtra = copyToDirect(csd0);
        } else {
            ByteBuffer csd1 = mEncodedFormat.getByteBuffer("csd-1");
            if (csd1 == null) {
                return notifyError(-1, "missing csd-1");
            }
            // For example, a 20-byte csd-0 and an 8-byte csd-1 give a 28-byte buffer, and flip
            // leaves its position at 0 and its limit at 28. Duplicates keep the format's own
            // buffers unmoved.
            mVideoExtra = ByteBuffer.allocateDirect(csd0.remaining() + csd1.remaining());
            mVideoExtra.put(csd0.duplicate());
            mVideoExtra.put(csd1.duplicate());
            mVideoExtra.flip();
        }
        return dispatchExtra();
    }

    private int dispatchExtra() {
        // Returns success without setting mExtraSent, so encode tries again before the next frame.
        if (mVideoExtra == null || mListener == null) {
            return 0;
        }
        ByteBuffer extra = mVideoExtra.duplicate();
        int ret = mListener.onVideoExtra(extra, extra.remaining());
        if (ret >= 0) {
            mExtraSent = true;
        }
        return ret;
    }

    private ByteBuffer copyToDirect(ByteBuffer source) {
        // Copies only the source's remaining bytes, leaves the source position unchanged, and
        // returns the copy at position 0.
        ByteBuffer direct = ByteBuffer.allocateDirect(source.remaining());
        direct.put(source.duplicate());
        direct.flip();
        return direct;
    }

    /**
     * Returns the code it was given, so that callers can write return notifyError(...).
     */
    private int notifyError(int code, String message) {
        HJLog.e(TAG, message);
        if (mListener != null) {
            mListener.onError(code, message);
        }
        return code;
    }
}
