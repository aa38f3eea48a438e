/*
 * Drives several EGL window targets from one EGL core on a BaseThreadEx worker. init starts the
 * worker and builds the core in a queued open event. In timer mode, that event also schedules a
 * frame request about every 66 ms, and each request queues priRender, which draws the targets in
 * list order. Targets and their draw callbacks are added and removed by name through queued
 * events, so the target list and the core are touched only inside queued runnables. release stops
 * the timer, frees every target and then the core, and finally releases the worker.
 */
package com.lorriro.render;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.ralrito.utils.LogDebug;
import com.lorriro.render.EGL.SLEglCoreProxy;
import com.utils.thread.BaseThreadEx;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.util.ArrayList;

public class SLRenderMoreTargetsEnv extends BaseThreadEx {
    private static final String TAG= SLRenderMoreTargetsEnv.class.getSimpleName();

    private SLEglCoreProxy mEglCore = null;
    /**
     * Read by the timer path; init sets it before the open event is queued.
     */
    private boolean m_bUseTimer = true;
    private BaseTimer m_gl_timer = null;
    private ArrayList<SLRenderTarget> m_TargetList = new ArrayList<>();
    /**
     * 1000 / 15 with integer division gives a 66 ms timer period, slightly more than 15 frames per
     * second.
     */
    private static final int FRAME_RATE = 15;
    private static final int MSG_OPEN = 1;
    private static final int MSG_CLOSE = 2;
    private static final int MSG_RENDER_FRAME = 3;

    public SLRenderMoreTargetsEnv(){
    }

    private void prRenderFrame(){
        if( m_bUseTimer ){
            // The frame work runs as a queued event tagged MSG_RENDER_FRAME, not inside the timer
            // callback itself.
            AsyncQueueClearEvent(MSG_RENDER_FRAME, new Runnable() {
                @Override
                public void run() {
                    final long t0 = System.currentTimeMillis();
                    int res = priRender();
                    final long t1 = System.currentTimeMillis();
                }
            });
        }
        else {
            draw();
        }
    }

    public void addCallbackInTarget( final String i_name,final SLRenderTarget.glTargetDrawCallback i_back ) {
        AsyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                SLRenderTarget renderTarget = priGetTarget(i_name);
                if(renderTarget!=null){
                    renderTarget.addCallback(i_back);
                }
            }
        });
    }

    public void addTarget( final String i_magicName,final int width,final int height,
                           final Object i_obj
                           ) {
        AsyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                // A target added before init's core exists, or after release, is dropped without
                // notice.
                if(mEglCore!=null) {
                    SLRenderTarget renderTarget = new SLRenderTarget(width, height, i_magicName,mEglCore, i_obj);
                    // Names are not checked for duplicates, and lookups then find the first match.
                    m_TargetList.add(renderTarget);
                }
            }
        });
    }

    private SLRenderTarget priGetTarget( final String i_magicName ){
        for( SLRenderTarget renderTarget : m_TargetList ){
            if( renderTarget.getName().equals(i_magicName) )
                return renderTarget;
        }
        return null;
    }

    private int priRender(){
        int ret = 0;
        // Returns 0 with no targets, otherwise the result of the last target drawn. The first
        // negative result stops the loop, so later targets miss that frame.
        if( m_TargetList.isEmpty() )
            return ret;
        for(SLRenderTarget renderTarget : m_TargetList){
            ret = renderTarget.SLDraw(mEglCore);
            if(ret<0)
                break;
        }
        return ret;
    }

    /**
     * Queues priRender to the render thread.
     */
    public void draw(){
        AsyncQueueEvent(MSG_RENDER_FRAME, new Runnable() {
            @Override
            public void run() {
                priRender();
            }
        });
    }

    public int init(final boolean i_useTimer){
        // start runs before any event is queued.
        super.start();
        m_bUseTimer = i_useTimer;
        // Open is queued with SyncQueueEvent, unlike the per-target events, which use
        // AsyncQueueEvent.
        SyncQueueEvent(MSG_OPEN, new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {

                mEglCore = new SLEglCoreProxy(null,2);
                if(m_bUseTimer) {
                    m_gl_timer = new BaseTimer();
                    m_gl_timer.schedule(new BaseTimerTask() {
                        @Override
                        public void run() {
                            prRenderFrame();
                        }
                    }, 0, 1000 / FRAME_RATE);
                }
            }});
        return 0;
    }

    public void removeCallbackInTarget( final String i_name,final SLRenderTarget.glTargetDrawCallback i_back ) {
        AsyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                SLRenderTarget renderTarget = priGetTarget(i_name);
                if(renderTarget!=null){
                    renderTarget.removeCallback(i_back);
                }
            }
        });
    }

    public void removeTarget( final String i_magicName ){
        AsyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                if(mEglCore!=null) {
                    SLRenderTarget renderTarget = priGetTarget(i_magicName);
                    if(renderTarget!=null){
                        renderTarget.SLRelease(mEglCore);
                        // The target's callbacks and surface are freed before it leaves the list,
                        // and only the first target with that name is removed.
                        m_TargetList.remove(renderTarget);
                    }
                }
            }
        });
    }

    @Override
    public void release(){
        LogDebug.i("test","20170427 sync release render enter");
        SyncQueueEvent(MSG_CLOSE, new Runnable() {
            @Override
            public void run() {
                // The timer is stopped first, so no further frame requests are queued while the
                // targets and the core are torn down.
                if(m_gl_timer!=null){
                    m_gl_timer.release();
                    m_gl_timer = null;
                }

                for( SLRenderTarget renderTarget : m_TargetList ){
                    renderTarget.SLRelease(mEglCore);
                }
                m_TargetList.clear();

                if(mEglCore!=null) {
                    mEglCore.release();
                    mEglCore = null;
                }
                LogDebug.i("test","20170427 sync release render run end");
            }
        });
        // The worker is released only after the close event has been queued.
        super.release();
    }
}
