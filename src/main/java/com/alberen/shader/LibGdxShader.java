/*
 * Drives a scene renderer from net.melraro.gdxImpl. init creates one RDGdxRenderManager on first
 * use. On every call, init also replaces the RDGdxRender and starts an asynchronous load of a
 * scene configuration rebuilt by priGetConfig. render advances the manager and returns the
 * render's texture name once the load has reported success, otherwise -1. The read flag links the
 * load callback to render. release tears down the render first and then the manager.
 */
package com.alberen.shader;

import android.content.Context;

import com.welsatix.utils.MTFileUtils;
import com.ralrito.utils.LogDebug;

import net.melraro.gdxImpl.GXSceneManagerInfo;
import net.melraro.gdxImpl.RDBaseFile;
import net.melraro.gdxImpl.RDGdxNotify;
import net.melraro.gdxImpl.RDGdxRender;
import net.melraro.gdxImpl.RDGdxRenderManager;
import net.melraro.gdxImpl.RDResourceInfo;

public class LibGdxShader {
    private static final String TAG = "LibGdxShader";
    private gdxListen listen;
    private RDGdxRender gdxRender = null;
    private RDGdxRenderManager gdxRenderManager = null;
    /**
     * Written by the load callback and read by render to decide whether gdxRender has a texture to
     * return.
     */
    private boolean read = false;

    public interface gdxListen {
        byte[] getJson(int index);
    }

    private String priGetConfig(String path) {
        // Reads the resource descriptor at path, then loads scene.config from the directory formed
        // by joining its workpath and id. It overrides that scene's workpath, envpath and
        // debug-skybox flag from the descriptor before serialising it back to a string.
        RDResourceInfo resourceInfo = RDResourceInfo.deserialInfo(MTFileUtils.readFile(path));
        String workPath = RDBaseFile.JoinString(resourceInfo.getWorkpath(), resourceInfo.getId());
        GXSceneManagerInfo sceneInfo = GXSceneManagerInfo.deserialInfo(MTFileUtils.readFile(RDBaseFile.JoinString(workPath, "scene.config")));
        sceneInfo.setWorkpath(workPath);
        sceneInfo.setEnvpath(resourceInfo.getEnvpath());
        sceneInfo.setDebugSkybox(resourceInfo.isbDebugSkybox());
        return GXSceneManagerInfo.serialInfo(sceneInfo);
    }

    public int init(Object obj, Context context, int width, int height, String configPath, gdxListen listen) {
        this.listen = listen;
        // The manager survives repeated init calls, so context, width and height from later calls
        // are not applied to it. Only the render object is rebuilt.
        if (this.gdxRenderManager == null) {
            RDGdxRenderManager renderManager = new RDGdxRenderManager();
            this.gdxRenderManager = renderManager;
            renderManager.init(obj, context, width, height, new RDGdxNotify.LibGdxManagerListen() {
                @Override
                public byte[] getDetectInfo(int index) {
                    // The outer listen field is read at call time, so a later init with a new
                    // listener also redirects this callback, which is already registered.
                    if (LibGdxShader.this.listen != null) {
                        return LibGdxShader.this.listen.getJson(index);
                    }
                    return null;
                }

                @Override
                public void notifyMsg(int msgId, int ret, String msg) {
                    LogDebug.i(LibGdxShader.TAG, "msgId " + msgId + " ret " + ret + " " + msg);
                }

                @Override
                public void notifyRenderComplete(Object result) {
                }
            }, null);
        }
        // Releasing the previous render first keeps one RDGdxRender per instance. Clearing read
        // makes render fall back to -1 while the new load runs.
        if (this.gdxRender != null) {
            this.gdxRender.release();
        }
        this.read = false;
        RDGdxRender render = new RDGdxRender("Render");
        this.gdxRender = render;
        render.asyLoad(this.gdxRenderManager, priGetConfig(configPath), new RDGdxNotify.LibGdxInstanceListen() {
            @Override
            public void notifyMsg(String uniqueName, int msgId, int ret, String msg) {
                // read becomes true only for msgId 101 with ret 0; init and release reset it.
                if (msgId == 101) {
                    LogDebug.i(LibGdxShader.TAG, "notifyMsg uniqueName " + uniqueName);
                    if (ret == 0) {
                        LibGdxShader.this.read = true;
                    }
                }
            }
        });
        return 0;
    }

    public void release() {
        // With no manager, nothing is released, including gdxRender. A second call does nothing
        // because the manager is set to null.
        if (this.gdxRenderManager != null) {
            RDGdxRender render = this.gdxRender;
            if (render != null) {
                render.release();
                this.gdxRender = null;
                this.read = false;
            }
            this.gdxRenderManager.release();
            this.gdxRenderManager = null;
        }
    }

    public int render() {
        RDGdxRenderManager renderManager = this.gdxRenderManager;
        if (renderManager != null) {
            renderManager.render(true, null);
        }
        // A -1 result means no texture yet, because the load has not succeeded or release has run.
        return this.read ? this.gdxRender.getTextureName() : -1;
    }
}
