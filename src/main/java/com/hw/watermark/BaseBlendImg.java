/*
 * Owns a set of DerivedBlend overlays for one item and drives them together. init creates and
 * initialises each overlay, proc forwards every frame to them in array order, and release frees
 * them. init must run before proc. proc does nothing while the watermark flag is zero or the array
 * is null.
 */
package com.hw.watermark;

import android.graphics.SurfaceTexture;

public class BaseBlendImg {

    private static final String TAG = "blendimg";
    /**
     * Nonzero enables proc; init forces it to 0 when num is not positive.
     */
    private int bIsWater = 0;

    public int mItemIdx = 0;

    private int nLogoCnt = 0;
    DerivedBlend[] m_derived = null;

    public BaseBlendImg(){
    }

    public int init(int itemIndex, int width, int isLogo, int num, int nEncWidth,
                    int nEncHeight){
        int status = 0;
        mItemIdx = itemIndex;

        bIsWater = isLogo;
        nLogoCnt = num;
        if(nLogoCnt > 0) {
            m_derived = new DerivedBlend[nLogoCnt];

            for(int i = 0; i < nLogoCnt; i++){
                m_derived[i] = new DerivedBlend(mItemIdx);
                if(m_derived[i] == null)
                    return -1;
                // Each overlay gets its array index as the offset it passes to its native fill and
                // geturl calls.
                status = m_derived[i].init(i, width, nEncWidth, nEncHeight);
                if(status < 0) {
                    // On failure the loop stops and returns the negative status, leaving later
                    // slots null; proc and release skip null entries.
                    break;
                }
            }

        }else{
            bIsWater = 0;
        }
        return status;
    }


    public int proc(SurfaceTexture magicTexture, int inWidth, int inLen, long timeStamp){
        int status = 0;

        if(bIsWater != 0){
            if(m_derived != null){
                for(int i = 0; i < nLogoCnt; i++){
                    if(m_derived[i] != null){
                        // The first negative status ends this frame, so overlays after it are not
                        // drawn.
                        status = m_derived[i].proc(magicTexture, inWidth, inLen, timeStamp);
                        if(status < 0)
                            return status;
                    }
                }
            }
        }

        return status;
    }

    public int release() {

        if(m_derived != null) {
            for (int i = 0; i < nLogoCnt; i++) {
                if(m_derived[i] != null){
                    m_derived[i].release();
                    m_derived[i] = null;
                }
            }
            m_derived = null;
        }
        return 0;
    }
}
