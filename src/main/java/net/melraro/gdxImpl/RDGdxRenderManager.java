/*
 * Runs one worker thread, started by the constructor, that owns the EGL context, the libGDX
 * application object and the list of glTF contexts to draw. init queues EGL and libGDX setup on
 * that thread and reports the result through the manager listener. Instances add and remove
 * themselves with addInstance and releaseInstance, as RDGdxRender does from its queued tasks.
 * render queues a frame and either waits for it or tells the listener when it is done. release
 * frees every instance and the EGL context before calling the base release, and a static block
 * loads the native RenderEngine library when the class loads.
 */
package net.melraro.gdxImpl;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.ralrito.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class RDGdxRenderManager extends BaseThreadEx {
    private static final   String TAG              = "RDGdxRenderManager";
    private static final int THREAD_MSG_INIT      = 0;
    private static final int THREAD_MSG_RENDER    = 1;
    private static final int THREAD_MSG_RELEASE   = 2;
    //state
    private AndroidEGLImpl m_eglCore    = null;
    private RDGdxNotify.LibGdxManagerListen m_listen = null;
    private AndroidApplicationImpl m_gdxContext = null;
    /**
     * Changed by tasks on the worker thread, and priRender iterates it every frame.
     */
    private ArrayList<GLTFContext> m_gltfContextList  = new ArrayList<>();
    /**
     * Set by instance load tasks; only the synchronous render path checks it.
     */
    private boolean            m_isLoading    = false;
    public  RDGdxRenderManager(){super.start();}


    /**
     *方法名：init
     *功    能：初始化渲染线程
     *参    数：i_glContext    -- 共享的gl context
     *         i_context  --- Android上下文
     *         i_width    -- 宽
     *         i_height   --  高
     *返回值：负数出错，否则表示ok
     */
    public int init(Object  i_glContext ,
                    final Context i_context,
                    int i_width,
                    int i_height,
                    final RDGdxNotify.LibGdxManagerListen i_listen,
                    final AndroidInput i_androidInput){

        // Returns 0 when the size and Android context pass the check and setup is queued, and -1
        // otherwise. A setup failure is reported later through the listener, not through this
        // return value.
        int _ret = -1;//fail
        if (i_width > 0 && i_height > 0        &&
            i_context != null){
            _ret = 0;//success
            /**异步add 线程私有event msg q*/
            final Object shareContext = i_glContext;
            final int   width = i_width;
            final int   height = i_height;
            final RDGdxNotify.LibGdxManagerListen listen = i_listen;
            final Context context = i_context;
            final  AndroidInput  androidInput = i_androidInput;
            AsyncQueueEvent(THREAD_MSG_INIT, new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    int _ret = -1;
                    // The listener is stored here, on the worker thread, so getListener returns
                    // null until this task has run.
                    m_listen = listen;
                    m_eglCore = new AndroidEGLImpl();
                    _ret = m_eglCore.init(shareContext, null);
                    // A failed EGL init leaves m_eglCore null, which skips the libGDX setup below
                    // and makes priRender draw nothing.
                    if (_ret < 0){
                        m_eglCore = null;
                    }
                    if (_ret >= 0){
                        m_gdxContext = new AndroidApplicationImpl();
                        _ret = m_gdxContext.init(i_context,width,height,androidInput);
                    }
                    // The second argument reports the outcome: -1 if either EGL or libGDX setup
                    // failed, 0 if both succeeded.
                    if (_ret < 0){
                        m_listen.notifyMsg(1,-1, "gdx manager init error");
                    }else{
                        m_listen.notifyMsg(1,0, "gdx manager init success");
                    }
                }
            });
        }//if  check
        return _ret;
    }

    /**
     *方法名：addInstance
     *功    能：将一个新实例添加到渲染队列中
     *参    数：i_instance    -- 实例对象
     *返回值：无
     */

    public  void  addInstance(GLTFContext i_instance){
        m_gltfContextList.add(i_instance);
    }

    /**
     *方法名：releaseInstance
     *功    能：将特定实例从渲染对象中移除
     *参    数：i_instance    -- 实例对象
     *返回值：无
     */
    public void  releaseInstance(GLTFContext i_instance){
        final GLTFContext instance = i_instance;
        for (GLTFContext context: m_gltfContextList){
            // Removes only the first matching entry, and the break ends iteration right after the
            // list changes.
            if (context.equals(instance)){
                m_gltfContextList.remove(context);
                break;
            }
        }
    }
    /**
     *方法名：setLoading
     *功    能：设置加载状态
     *参    数：i_isLoading    -- 是否正在加载
     *返回值：无
     */
    public void setLoading(boolean i_isLoading){
        m_isLoading = i_isLoading;
    }

    /**是否正在加载模型*/
    public  boolean  isLoading(){return m_isLoading;}
    public RDGdxNotify.LibGdxManagerListen getListener(){return m_listen;}
    /**
     *方法名：release
     *功    能：整机销毁，停止渲染线程，释放所有资源
     *参    数：无
     *返回值：无
     */
    @Override
    public void release() {
        // Waits for the worker thread to free all instances and the EGL context before the base
        // release runs.
        SyncQueueEvent(THREAD_MSG_RELEASE, new Runnable() {
            @Override
            public void run() {
                for (GLTFContext context: m_gltfContextList){
                    context.release();
                }
                m_gltfContextList.clear();
                LogDebug.i(TAG, "20210302 surfaceDestroyed m_gltfContext release");
                if (m_eglCore != null) {
                    m_eglCore.release();
                    m_eglCore = null;
                }
            }
        });
        super.release();
    }

    /**
     *方法名：render
     *功    能：让渲染对象工作
     *参    数：i_sync --是否等待渲染完成
    *            i_userData   -- 用于回调拓展数据
     *返回值：无
     */

    public boolean render(boolean i_sync,final Object  i_userData) {
        // The synchronous path refuses to render during a load and returns false. The asynchronous
        // path always queues the frame and returns true.
        if (i_sync){
            if (m_isLoading){
                Gdx.app.log(TAG, "isLoading not render");
                return  false;
            }
            SyncQueueEvent(THREAD_MSG_RENDER, new Runnable() {
                @Override
                public void run() {
                    priRender();
                }
            });
        }else {
            // The user data is captured and handed back through notifyRenderComplete once the
            // frame has been drawn.
            final Object _userData = i_userData;
            AsyncQueueEvent(THREAD_MSG_RENDER,new Runnable(){
                @Override
                public void run() {
                    priRender();
                    if (m_listen != null){
                        m_listen.notifyRenderComplete(_userData);
                    }
                }
            });
        }
        return true;
    }

    private  void priRender() {
        if (m_eglCore != null) {
            // The EGL context is made current on the worker thread before any GL call. Each
            // instance is then updated with the same frame delta and rendered with its update
            // result, and a single swap presents the frame.
            m_eglCore.makeCurrent();
            float delta = Gdx.graphics.getDeltaTime();
            for (GLTFContext context: m_gltfContextList){
                context.render(context.update(delta));
            }
            m_eglCore.swap();
        }
    }

    static {
        // A failure to load the native library is logged rather than rethrown, so class loading
        // still completes.
        try {
            System.loadLibrary("RenderEngine");
        } catch (Exception | UnsatisfiedLinkError e) {
            LogDebug.e("error", "loadLibrary RenderEngine failed");
        }
    }
}
