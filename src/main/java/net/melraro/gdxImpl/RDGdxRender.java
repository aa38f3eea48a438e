/*
 * Wraps one glTF scene that is loaded and driven on the render manager's thread. asyLoad queues
 * the load and reports the outcome through the listener; after a successful load, the scene's
 * framebuffer texture id is available to callers. Every transform, texture or light call is queued
 * as a task, and that task acts only if a context exists when it runs. release waits on the
 * manager thread to free the context and remove it from the manager's render list. Until asyLoad
 * has stored a manager, the queued-call methods and release do nothing.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;

import net.melraro.gltf.loaders.exceptions.GLTFIllegalException;

public class RDGdxRender {
    private static final String TAG = "RDGdxRender";
    /**
     * Message codes sent with queued tasks and as the second argument of listener notifications.
     * THREAD_MSG_TRANSFORM is also reused to report the detect style after a load.
     */
    private static final int THREAD_MSG_LOAD               = 101;
    private static final int THREAD_MSG_TRANSFORM          = 103;
    private static final int THREAD_MSG_CAMERALIGHT_INTENSITY  = 104;
    private static final int THREAD_MSG_RELEASE_INSTANCE   = 102;
    private static final int THREAD_MSG_DEFAULT            = 100;
    private RDGdxNotify.LibGdxInstanceListen m_listen = null;
    private RDGdxRenderManager m_manger               = null;
    private GLTFContext        m_context              = null;
    /**
     * Stays -1 until a load succeeds and is reset to -1 on release. isRenderReady counts only a
     * value above zero as ready.
     */
    private int m_textureId = -1;
    private String m_unqueName;
    /**
     * This name is passed back with every listener notification so the listener can tell instances
     * apart.
     */
    public RDGdxRender(String i_name){m_unqueName = i_name;}

    /**
     * Returns 0 once the load is queued, or -1 if the manager or listener is null. The real
     * outcome arrives later through notifyMsg: code 0 on success, -1 on failure.
     */
    public int asyLoad(RDGdxRenderManager i_gdxManager,
                       String i_gltfConfig,
                       RDGdxNotify.LibGdxInstanceListen i_listen){
        int _ret = -1;
        if (i_gdxManager != null ){
            if (i_listen != null) {
                _ret = 0;
                m_manger = i_gdxManager;
                m_listen = i_listen;
                m_manger.AsyncQueueEvent(THREAD_MSG_LOAD, new Runnable() {
                    @Override
                    public void run() {
                        // Marks the manager as loading so a synchronous render returns false
                        // instead of drawing mid-load. The flag is cleared at the end of this
                        // task.
                        m_manger.setLoading(true);
                        m_context = new GLTFContext();
                        int _retLocal = 0;
                        // Detection data the context asks for is fetched by message id from the
                        // manager's listener.
                        _retLocal = m_context.init(new RDEngineListen() {
                            @Override
                            public byte[] getRequireMsg(int i_msgId) {
                                return m_manger.getListener().getDetectInfo(i_msgId);
                            }
                        }, true);
                        // A failed init releases and drops the context, so later queued calls see
                        // null and do nothing.
                        if (_retLocal < 0){
                            m_context.release();
                            m_context = null;
                            if (Gdx.app != null){
                                Gdx.app.error(TAG, "init error");
                            }
                        }else{
                            try {
                                _retLocal = m_context.loadSceneManager(i_gltfConfig);
                            }
                            catch (SerializationException exception)
                            {
                                Gdx.app.error("error ", " SerializationException ");
                                _retLocal = -1;
                            }catch (GdxRuntimeException exception)
                            {
                                Gdx.app.error("error ", " GdxRuntimeException ");
                                _retLocal = -1;
                            }catch (GLTFIllegalException e) {
                                Gdx.app.error("error ", " GLTFIllegalException ");
                                _retLocal = -1;
                            }
                            if (_retLocal < 0){
                                m_context.release();
                                m_context = null;
                                if (Gdx.app != null){
                                    Gdx.app.error(TAG, "loadSceneManager error");
                                }
                            }else {
                                // The texture id is stored before the success notice, so a
                                // listener reacting to it can already call getTextureName.
                                m_textureId = m_context.getFBOTexture();
                                m_listen.notifyMsg(m_unqueName,THREAD_MSG_LOAD,0,"Load Success");
                                // Adding the context to the manager's list is what makes priRender
                                // draw it every frame.
                                m_manger.addInstance(m_context);
                                //when load gltf success sync gltf detect style
                                int _gltfDetectStyle = m_context.getDetectStyle();
                                m_listen.notifyMsg(m_unqueName,THREAD_MSG_TRANSFORM,_gltfDetectStyle,"detect style");
                            }
                        }
                        // Reached after either failure branch, so one Load Error notice covers
                        // both init and scene failures.
                        if (_retLocal < 0){
                            m_listen.notifyMsg(m_unqueName,THREAD_MSG_LOAD,-1,"Load Error");
                        }
                        m_manger.setLoading(false);
                    }
                });
            }//listen
        }//manger
        return _ret;
    }
    /**textureid*/
    public int  getTextureName(){return m_textureId;}
    public boolean isRenderReady() {return m_textureId > 0;}

    /**释放余预留资源*/
    public void  release(){
        if (m_manger != null){
            // Queued synchronously, so release returns only after the context is freed and the
            // texture id reset. Tasks queued afterwards find no context.
            m_manger.SyncQueueEvent(THREAD_MSG_RELEASE_INSTANCE, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.release();
                        m_manger.releaseInstance(m_context);
                        m_context = null;
                        m_textureId = -1;
                    }
                }
            });
        }
    }

    /**重置原点*/
    public  void     resetOrigin(){
        if (m_manger != null){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.resetOrigin();
                    }
                }
            });
        }
    }

    /**绕y轴旋转*/
    public void      rotateY(final float i_angle){
        if (m_manger != null){
            // The angle is captured in the task and applied later on the manager thread, not
            // during this call.
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.rotateY(i_angle);
                    }
                }
            });
        }
    }

    /**缩放*/
    public void      scale(final float i_value){
        if (m_manger != null){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.scale(i_value);
                    }
                }
            });
        }
    }

    /**x方向平移*/
    public void      translateX(final float i_value){
        if (m_manger != null){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.translateX(i_value);
                    }
                }
            });
        }
    }

    /**y方向平移*/
    public void      translateY(final float i_value){
        if (m_manger != null){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.translateY(i_value);
                    }
                }
            });
        }
    }

    public void      setCameraOrbit(final boolean i_bSetOrbit){
        if (m_manger != null) {
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.setCameraOrbit(i_bSetOrbit);
                    }
                }
            });
        }
    }
    public void          setMaterialTexture(final  String  i_filePath){
        if (m_manger != null) {
            // Queued under the default message code rather than the transform code.
            m_manger.AsyncQueueEvent(THREAD_MSG_DEFAULT, new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        m_context.setMaterialTexture(i_filePath);
                    }
                }
            });
        }
    }
    public void               setLightStrength(int  i_style,float  i_intensity){
        if (m_manger != null){
            // Queued under its own light-intensity code; the style and intensity are captured and
            // forwarded unchanged.
            m_manger.AsyncQueueEvent(THREAD_MSG_CAMERALIGHT_INTENSITY, new Runnable() {
                @Override
                public void run() {
                    if (m_context!= null) m_context.setLightStrength(i_style,i_intensity);
                }
            });
        }
    }
}
