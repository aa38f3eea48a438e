package com.alberen.base;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.alberen.derive.SurfaceTextureRender;
import com.alberen.derive.SurfaceTextureRenderEffect;
import com.alberen.utils.EffectParams;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.FrameAvaiableCb;
import com.alberen.utils.RenderDetailCb;
import com.alberen.utils.RenderErrCb;

/**
 * The render tree that RenderManager drives: the camera's texture goes through the beauty and
 * face-shape render (SurfaceTextureRenderEffect) into the current surface. The camera, ByteDance
 * composer, filter and fill-light settings are for the effect engine, which is not in the build:
 * they change nothing here.
 */
class RenderEffectGraph {
    private final RenderObj m_root = new RenderObj();
    private SurfaceTextureRenderEffect m_effect;
    private SurfaceTextureRender.TextureInterface m_texture_interface;
    private RenderDetailCb m_render_cb;
    private RenderErrCb m_err_cb;

    void setTextureInterface(SurfaceTextureRender.TextureInterface ti) {
        m_texture_interface = ti;
    }

    void setRenderCb(RenderDetailCb cb) {
        m_render_cb = cb;
    }

    void setErrCb(RenderErrCb cb) {
        m_err_cb = cb;
    }

    void setBeautyFlags(int flags) {
    }

    void setContext(Context context) {
    }

    /** Builds the tree; the effect render reads the camera through the texture interface when one is set. */
    int create_effect_graph(FaceDetectCb detectCb) {
        int ret = m_root.create(3);
        if (ret < 0) {
            return ret;
        }
        m_effect = new SurfaceTextureRenderEffect(m_texture_interface != null ? m_texture_interface.getShaderStyle() : 0);
        m_effect.setTextureInterface(m_texture_interface);
        m_effect.setFaceDetectCb(detectCb);
        m_effect.setFrameAvaiableCb(new FrameAvaiableCb() {
            @Override
            public void onFrameAvaiable() {
                if (m_render_cb != null) {
                    m_render_cb.onFrameAvaiable();
                }
            }

            @Override
            public void onUpdateTexImage(float[] textureMatrix) {
                if (m_render_cb != null) {
                    m_render_cb.onUpdateTexImage(textureMatrix);
                }
            }
        });
        ret = m_effect.create(3);
        if (ret < 0) {
            if (m_err_cb != null) {
                m_err_cb.onErr(-1, ret);
            }
            return ret;
        }
        m_effect.setDst(m_root);
        return 0;
    }

    /** The output size; faceDetect is the scale of the face detection image. */
    int set_param(int width, int height, int faceDetect, int pelnotecWidth, int pelnotecHeight) {
        if (m_effect == null) {
            return -1;
        }
        m_root.set_dst_viewport(0, 0, width, height);
        m_effect.set_dst_viewport(0, 0, width, height);
        return m_effect.set_param(width, height, faceDetect);
    }

    int draw() {
        return m_root.draw();
    }

    boolean IsDrawReady() {
        return m_effect != null && m_effect.IsReady();
    }

    SurfaceTexture getSurfaceTexture() {
        return m_effect != null ? m_effect.getSurfaceTexture() : null;
    }

    /** Loads the resource of an effect into the effect render. */
    int open(int effect, String path) {
        return m_effect != null ? m_effect.loadResource(path) : -1;
    }

    void setEffectParams(EffectParams params) {
        if (m_effect != null) {
            m_effect.setEffectParams(params);
        }
    }

    void setUseGaussianBlur(boolean useGaussianBlur, RenderManager.GaussianBlurCallback callback) {
        if (m_effect != null) {
            m_effect.setUseGaussianBlur(useGaussianBlur, callback);
        }
    }

    void setBeautyModelPath(String path) {
        if (m_effect != null) {
            m_effect.setBeautyModelPath(path);
        }
    }

    int reloadLiquifyShader(String path) {
        return m_effect != null ? m_effect.reloadLiquifyShader(path) : -1;
    }

    void changeCamera() {
    }

    void setCameraPostion(boolean isFrontCamera) {
    }

    void setFilterResPath(String path) {
    }

    void updateFilterIntensity(int subType, float intensity) {
    }

    void setBytedLicencePath(String path) {
    }

    void setBytedComposerPath(String path) {
    }

    void setInitComposerNodes(String[] nodes) {
    }

    void setComposerNodes(String[] nodes) {
    }

    void updateInitComposerNodes(String path, String key, float value) {
    }

    void updateComposerNodes(String node, String key, float value) {
    }

    void setBytedImageRotate(int rotate) {
    }

    void cancelBeautyEffect() {
    }

    void setFillLight(boolean suc, String path) {
    }

    void setFillLightLevel(float level) {
    }

    void release() {
        m_root.release();
        m_effect = null;
    }
}
