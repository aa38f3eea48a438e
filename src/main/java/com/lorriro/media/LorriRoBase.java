/*
 * Base for the media instances: a factory maps type codes to subclasses, and each instance holds a
 * listener, a worker thread, media info and an output surface. init starts the worker thread,
 * notify logs an event and forwards it to the listener, and release frees the surface and the
 * thread.
 */
package com.lorriro.media;

import android.view.Surface;

import com.ralrito.utils.LogDebug;
import com.lorriro.base.LorriRoBaseListener;
import com.lorriro.base.LorriRoInfo;
import com.utils.thread.BaseThreadEx;

public class LorriRoBase extends SLBaseNativeInstance {
    private static final String TAG = LorriRoBase.class.getSimpleName();

    protected LorriRoBaseListener m_baseListener;
    protected BaseThreadEx m_thread = null;
    protected LorriRoInfo m_mediaInfo = new LorriRoInfo();
    protected Surface m_surface = null;
    protected int m_instanceIdx = 0;
    protected int m_bFormal = 1;
    protected Object m_baseSync = new Object();
    protected boolean m_bBaseReady= false;

    public LorriRoBase() {
        m_instanceIdx = getInstanceIdx();

        LogDebug.i(TAG, "instance idx is " + m_instanceIdx);
    }

    /**
     * Types 1, 2 and 3 select a subclass; any other type returns null, and then the formal flag is
     * never applied.
     */
    public static LorriRoBase createLorriRo(int i_nType, int i_nFlag) {
        LorriRoBase pMedia = null;
        switch (i_nType) {
            case 1:
                pMedia = new LorriRoScreenRecord();
                break;

            case 2:
                pMedia = new LorriRoFastConversion();
                break;

            case 3:
                pMedia = new LorriRoMuxer();
                break;
        }

        if (pMedia != null) {
            pMedia.setFormal(i_nFlag);
        }

        return pMedia;
    }

    public LorriRoInfo getMediaInfo() {
        return m_mediaInfo;
    }

    public int init() {
        int nRet = 0;

        m_thread = new BaseThreadEx();

        nRet = m_thread.start();

        return nRet;
    }


    /**
     * Returns 0 when no listener is set; otherwise returns whatever the listener returns.
     */
    public int notify(int i_nID, int i_nVal, String i_desc) {
        int nRet = 0;

        LogDebug.i(TAG, "id " + i_nID + " value " + i_nVal + " desc " + i_desc);
        if (m_baseListener != null) {
            nRet = m_baseListener.onNotify(i_nID, i_nVal, i_desc);
        }

        return nRet;
    }

    /**
     * Both resources are null-checked and cleared, so a second call frees nothing and still
     * returns 0.
     */
    public int release() {
        int nRet = 0;

        if (m_surface != null) {
            m_surface.release();
            m_surface = null;
        }

        if (m_thread != null) {
            m_thread.release();
            m_thread = null;
        }

        return nRet;
    }

    public void setBaseListener(LorriRoBaseListener i_pListener) {
        m_baseListener = i_pListener;
    }

    public void setFormal(int i_bForamal) {
        m_bFormal = i_bForamal;
    }


}
