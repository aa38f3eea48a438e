/*
 * Draws one watermark image onto a frame through a BlendShader. init calls the native fill and
 * geturl for its offset, then builds a 2D shader from the image path, position, size and encode
 * size. proc decides for each frame whether to blend and at what alpha. release frees the shader.
 * proc relies on a successful init having created the shader.
 */
package com.hw.watermark;

import android.graphics.SurfaceTexture;

import com.hw.utils.HWConstant;
import com.ralrito.utils.LogDebug;
import com.renroza.BlendShader;

public class DerivedBlend {

    private String pUrl = "";
    private int nXoff = 0;
    private int nYoff = 0;
    private int nWidth = 0;
    private int nHeight = 0;
    private int nStartTime = 0;
    private int nEndTime = 0;
    private  int bIsFade = 0;

    private  int bIsBlurBlend = 0;
    private int nEncWidth = 0;
    private int nEncHeight = 0;
    private BlendShader m_blend_shader = null;
    private float m_alpha = 0.3f;

    private static final String TAG = "derivedblend";

    public int mItemIdx;

    public DerivedBlend(int itemIndex) {
        mItemIdx = itemIndex;

    }

    private native int fill(int offset);

    private native String geturl(int offset);

    /**
     * In blur mode, blending happens only when mode equals 1. Otherwise the timestamp is divided
     * by 1000 and tested inclusively against the start and end times; for example, 5500 gives 5,
     * which falls inside a 5..10 window.
     */
    private boolean isBlend(int mode, long timeStamp) {
        if (bIsBlurBlend == 1) {
            if (mode == 1){
                return true;
            }
            return false;
        } else {
            int time = (int)(timeStamp / 1000L);
            if((time >= nStartTime) && (time <= nEndTime))
                return true;
            return false;
        }
    }

    /**
     * With fade on, alpha grows by 0.025 on each blended frame from 0.3 and reaches the 1.0 cap
     * after about 28 frames; it is never reset. With fade off it is always 1.0.
     */
    private void set_alpha(){
        if(bIsFade == 1){
            m_alpha += 0.025f;
            if(m_alpha > HWConstant.MAX_ALPHA)
                m_alpha = HWConstant.MAX_ALPHA;
        } else {
            m_alpha = 1.0f;
        }
    }

    public int init(int offset, int textId, int width, int height){
        int status = 0;
        this.nEncWidth = width;
        this.nEncHeight = height;
        status = fill(offset);
        if(status < 0){
            return status;
        }

        pUrl = geturl(offset);
        // A literal "NULL" from geturl means there is no image, and init fails before any shader
        // is created.
        if(pUrl.equals("NULL")){
            return -1;
        }

        m_blend_shader = new BlendShader();
        status = m_blend_shader.init(HWConstant.SHADER_2D, textId, pUrl,
                nXoff, nYoff, nWidth, nHeight, this.nEncWidth,
                this.nEncHeight);
        if(status < 0)
            return status;


        LogDebug.i(TAG,"logourl " + pUrl + " xoff " +
                nXoff + " yoff " + nYoff + " w " + nWidth + " h " + nHeight + " startTime " +
                nStartTime + " endtime " + nEndTime + " fade " + bIsFade);

        return status;
    }

    public int proc(SurfaceTexture magicTexture, int inWidth, int inLen, long timeStamp){
        int status = 0;

        // proc passes inWidth as isBlend's mode argument, so blur mode blends only when inWidth is
        // 1.
        if(isBlend(inWidth, timeStamp)) {
            set_alpha();
            // Alpha advances only on frames that blend, so frames outside the time window do not
            // count toward the fade-in.
            status = m_blend_shader.proc(magicTexture, inWidth, inLen, m_alpha);
            if(status < 0){
                return status;
            }
        }

        return status;
    }


    public int release(){
        if(m_blend_shader != null){
            m_blend_shader.release();
            m_blend_shader = null;
        }

        return 0;
    }
}
