package com.lorriro.media;

import android.graphics.SurfaceTexture;

import com.interf.video_cap_interf;
import com.lorriro.base.LorriRoInfo;
import com.lorriro.render.SLRenderEnvBase;

/**
 * Stand-in for the render encoder that draws decoded frames into a hardware video encoder (no GL
 * context or codec can be made here): it gives a texture to decode into, draws and encodes
 * nothing, and its end of stream reaches the encoder's listener at once.
 */
public class SLRenderEncoder extends SLRenderEnvBase {
    private video_cap_interf m_interf = null;

    public int init(LorriRoInfo i_mediaInfo, video_cap_interf i_interf, int i_nFormal) {
        m_interf = i_interf;
        m_surfaceTexture = new SurfaceTexture(0);
        return 0;
    }

    public void setEncoderEOF() {
        if (m_interf != null) {
            m_interf.onEof();
        }
    }

    @Override
    public int release() {
        if (m_surfaceTexture != null) {
            m_surfaceTexture.release();
            m_surfaceTexture = null;
        }
        return 0;
    }
}
