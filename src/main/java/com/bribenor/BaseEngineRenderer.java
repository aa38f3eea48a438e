/*
 * Keeps one shared MTOgreRender for the process: getInstance creates it on first request and
 * records each window id, and releaseInstance tears it down once the last recorded id is gone.
 * Engine notifications reach the single listener installed in init, which fans them out to the
 * listeners registered through addListener. Layers are built from a string key in
 * newOgreBaseLayer, bound to a render window by initOgreBaseLayer, and stopped and released under
 * mRenderLock. Two offscreen helpers reuse that path: a single PNG-generator layer that steps
 * through timed commands, and thumbnail generators that run a command list and then request a
 * thumbnail file.
 */
package com.bribenor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;

import com.welsatix.ogre.MTOgreARPacketLayer;
import com.welsatix.ogre.MTOgreCartoonLayer;
import com.welsatix.ogre.MTOgreDoodleLayer;
import com.welsatix.ogre.MTOgreEntityLayer;
import com.welsatix.ogre.MTOgreGestureLayer;
import com.welsatix.ogre.MTOgreGiftCubeMapLayer;
import com.welsatix.ogre.MTOgreGiftSkeletalAnimeLayer;
import com.welsatix.ogre.MTOgreGiftVoxLayer;
import com.welsatix.ogre.MTOgreIBBallLayer;
import com.welsatix.ogre.MTOgreInteractionLayer;
import com.welsatix.ogre.MTOgrePhysicLayer;
import com.welsatix.ogre.MTOgreRadarPacketLayer;
import com.welsatix.ogre.MTOgreRender;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.ogre.MTOgreXtraLayer;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreDefaultInfo;
import com.welsatix.ogre.edit.EDRoleTransform;
import com.welsatix.ogre.edit.EDTransformEuler;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.MTMotionInfo;

public class BaseEngineRenderer
{
    private static final String TAG = "BaseRender.BaseEngineRenderer";
    /**
     * Shared instance, created and cleared only inside the synchronized static getInstance and
     * releaseInstance.
     */
    private static BaseEngineRenderer mInstance = null;

    /**
     * Window ids that hold the instance, stored as strings. Because it is a set, registering the
     * same id twice counts once, and one releaseInstance call for that id drops it.
     */
    private Set<String> mWindowsSet = new HashSet<String>();

    /**
     * Serialises window and layer creation, destruction and driving calls, and guards the
     * PNG-generator fields. It is reentrant, so helpers that take it can be called while it is
     * already held.
     */
    private final Object mRenderLock = new Object();
    private MTOgreRender mOgreRender = null;

    /**
     * Guards mOgreBaseListenerQueue against changes from addListener and removeListener while the
     * engine listener iterates it.
     */
    private final Object mListenerLock = new Object();
    /**
     * Registered listeners in dispatch order. addListener keeps each listener at most once.
     */
    private ArrayList<MTOgreBaseListener> mOgreBaseListenerQueue = new ArrayList<>();

    /**
     * Keys accepted by newOgreBaseLayer. The switch compares strings by value, so callers can pass
     * equal strings built elsewhere.
     */
    private static final String LAYER_INTERACTION = "LAYER_INTERACTION";
    private static final String LAYER_CARTOON = "LAYER_CARTOON";
    private static final String LAYER_GESTURE = "LAYER_GESTURE";

    private static final String LAYER_GIFT_VOX = "LAYER_GIFT_VOX";
    private static final String LAYER_GIFT_XTRA = "LAYER_GIFT_XTRA";
    private static final String LAYER_GIFT_IBBALL = "LAYER_GIFT_IBBALL";
    private static final String LAYER_GIFT_CUBEMAP = "LAYER_GIFT_CUBEMAP";
    private static final String LAYER_DOODLE = "LAYER_DOODLE";//涂鸦
    private static final String LAYER_ENTITY = "LAYER_ENTITY";
    private static final String LAYER_GIFT_SKELETAL_ANIME = "LAYER_GIFT_SKELETAL_ANIME";
    private static final String LAYER_PHYSIC = "LAYER_PHYSIC";
    private static final String LAYER_RADARPACKET = "LAYER_RADARPACKET";
    private static final String LAYER_ARPACKET = "LAYER_ARPACKET";

    /**
     * State of the single PNG generator. All four fields are non-null only between a successful
     * createPNGGeneratorLayer and destroyPNGGeneratorLayer.
     */
    private MTOgreBaseLayer mPNGGeneratorLayer;
    private MTOgreRenderWindow mPNGGeneratorWindow;
    private MTSurfaceTextureEx mPNGGeneratorSurface;
    private SurfaceTexture mPNGGeneratorSurfaceTexture;
    /**
     * Frame step read from the PNG config. At 0, each command's length is timed by a Timer.
     * Otherwise each counted frame notification adds this value until the command's duration is
     * reached.
     */
    private float mFrameGap;

    /**
     * Immutable set of arguments for a layer command(roleName, commandId, m_root, commandJson).
     * commandDuration is in seconds, since setCommand multiplies it by 1000 for the Timer delay.
     */
    public static class LayerCommand
    {
        public final int commandId;
        public final String commandJson;
        public final String m_root;
        public final float commandDuration;
        public final String roleName;

        /**
         * Duration 0 makes the PNG generator's setCommand reject this command and end its
         * sequence. The thumbnail generator ignores durations.
         */
        public LayerCommand(String roleName, int commandId, String m_root, String commandJson) {
            this.roleName = roleName;
            this.commandId = commandId;
            this.m_root = m_root;
            this.commandJson = commandJson;
            this.commandDuration = 0.0f;
        }

        public LayerCommand(String roleName, int commandId, String m_root, String commandJson, float commandDuration) {
            this.roleName = roleName;
            this.commandId = commandId;
            this.m_root = m_root;
            this.commandJson = commandJson;
            this.commandDuration = commandDuration;
        }

        /**
         * Leaves m_root as an empty string rather than null.
         */
        public LayerCommand(String roleName,int commandId, String commandJson, float commandDuration) {
            this.roleName = roleName;
            this.commandId = commandId;
            this.m_root = "";
            this.commandJson = commandJson;;
            this.commandDuration = commandDuration;
        }


    }

    /**
     * Builds an Euler transform that rotates about Y only, serialises it to JSON with
     * EDRoleTransform.serialInfo, and wraps it with command id 8 and duration 0. A PNG-generator
     * sequence therefore stops at this command, while the thumbnail generator's action() still
     * sends it.
     */
    public static LayerCommand createRotationCommand(String roleName, String m_root, float fRotationY) {
        EDTransformEuler eulerTransform = new EDTransformEuler();
        eulerTransform.setRotation(0f, fRotationY, 0f);
        EDRoleTransform edRoleTransform = new EDRoleTransform();
        edRoleTransform.setTransformEuler(eulerTransform);
        String roleTransformJson = EDRoleTransform.serialInfo(edRoleTransform);
        return new LayerCommand(roleName, 8, m_root, roleTransformJson, 0.0f);
    }

    /**
     * When the first init fails, the half-built instance is released, null is returned and the
     * window id is not recorded, so callers must check for null. Later calls only add the id;
     * context and bRenderModeManual are ignored once an instance exists.
     */
    public static synchronized BaseEngineRenderer getInstance(int windowId, Context context, boolean bRenderModeManual) {
        if (mInstance == null) {
            mInstance = new BaseEngineRenderer();
            if (mInstance.init(context, bRenderModeManual) < 0) {
                mInstance.release();
                mInstance = null;
            } else {
                mInstance.mWindowsSet.add(String.valueOf(windowId));
            }
        } else {
            mInstance.mWindowsSet.add(String.valueOf(windowId));
        }
        return mInstance;
    }

    /**
     * Fails with -1 if there is no context or a render already exists. A nonzero initRender result
     * also clears mOgreRender, so release() has nothing to stop.
     */
    private int init(Context context, boolean bRenderModeManual) {
        if (context == null || mOgreRender != null) {
            LogDebug.e(TAG, "init() error! (context == null || mOgreRender != null)");
            return -1;
        }

        mOgreRender = new MTOgreRender(context);
        if (mOgreRender.initRender(bRenderModeManual) != 0) {
            mOgreRender = null;
            return -1;
        }
        // This is the only listener the engine knows. Every listener registered through
        // addListener is reached through it.
        mOgreRender.setOgreRenderListener(new MTOgreBaseListener() {

            @Override
            public int onNotify(int layerType, int notifyId, String layerInfo) {
                // The loop holds the lock so the ArrayList cannot change mid-iteration. Listeners
                // therefore run with mListenerLock held, and their return values are dropped.
                synchronized (mListenerLock) {
                    Iterator iter = mOgreBaseListenerQueue.iterator();
                    while (iter.hasNext()) {
                        MTOgreBaseListener listener = (MTOgreBaseListener)iter.next();
                        if(listener != null) {
                            listener.onNotify(layerType, notifyId, layerInfo);
                        }
                    }
                }
                return 0;
            }

            @Override
            public String onRequireMessage(String key, int notifyId) {
                // The first non-empty answer wins. If no listener gives one, the last listener's
                // result is returned, which may be null. For example, answers null then "" give
                // "". With no listeners, the result is "".
                String value = "";
                synchronized (mListenerLock) {
                    Iterator iter = mOgreBaseListenerQueue.iterator();
                    while (iter.hasNext()) {
                        MTOgreBaseListener listener = (MTOgreBaseListener)iter.next();
                        if(listener == null) {
                            continue;
                        }
                        value = listener.onRequireMessage(key, notifyId);
                        if(value != null && !value.isEmpty()) {
                            break;
                        }
                    }
                }
                return value;
            }
        });

        // A throwaway 1x1 surface is rendered once through runSyncRender. Its window, surface and
        // texture are then released in reverse order of creation, and init reports success
        // whatever that call returned.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        MTSurfaceTextureEx surface = new MTSurfaceTextureEx(surfaceTexture);
        surface.setDefaultBufferSize(1, 1);
        MTOgreRenderWindow window = mOgreRender.runSyncRender("", surface);
        mOgreRender.destroyRenderWindow(window);
        surface.release();
        surfaceTexture.release();

        return 0;
    }

    /**
     * Tears down the PNG generator before stopping the engine, so its layer and window are
     * released while the render still exists. The engine listener is detached before release so no
     * notification reaches the queue being cleared.
     */
    private void release() {
        destroyPNGGeneratorLayer();
        if (mOgreRender != null) {
            mOgreRender.stopRender();
            mOgreRender.setOgreRenderListener(null);
            mOgreRender.release();
            mOgreRender = null;
        }
        mOgreBaseListenerQueue.clear();
    }

    /**
     * Ids that were never registered are ignored, and only removing the last id releases the
     * engine. Example: with ids 1 and 2 registered, releasing 1 keeps the instance and releasing 2
     * destroys it. A further call for 3 then returns at the null check.
     */
    public static synchronized void releaseInstance(int windowId) {
        if (null == mInstance) {
            return;
        }
        if (false == mInstance.mWindowsSet.remove(String.valueOf(windowId))) {
            return;
        }
        if (false == mInstance.mWindowsSet.isEmpty()) {
            return;
        }
        mInstance.release();
        mInstance = null;
    }

    /**
     * Does nothing once the render has been released.
     */
    public void setStatListen(MTOgreRender.MTOgreRenderStatListen statListen)
    {
        synchronized (mRenderLock) {
            if (mOgreRender == null) {
                return;
            }
            mOgreRender.setStatListen(statListen);
        }
    }

    /**
     * The listener is removed before it is added, so it is never stored twice, and re-adding moves
     * it to the end of the dispatch order. Example: [A, B] plus A gives [B, A].
     */
    public void addListener(MTOgreBaseListener listener) {
        synchronized (mListenerLock) {
            if(listener != null) {
                mOgreBaseListenerQueue.remove(listener);
                mOgreBaseListenerQueue.add(listener);
            }
        }
    }

    public void removeListener(MTOgreBaseListener listener) {
        synchronized (mListenerLock) {
            if(listener != null) {
                mOgreBaseListenerQueue.remove(listener);
            }
        }
    }

    /**
     * Returns an uninitialised layer that must still go through initOgreBaseLayer. It returns null
     * for an unknown key or a released render. This method does not take mRenderLock.
     */
    public MTOgreBaseLayer newOgreBaseLayer(String layerType) {
        if (mOgreRender == null) {
            LogDebug.e(TAG, "newOgreBaseLayer() error! (mOgreRender == null)");
            return null;
        }
        MTOgreBaseLayer ogreBaseLayer = null;
        switch (layerType) {
            case LAYER_INTERACTION:
                ogreBaseLayer = new MTOgreInteractionLayer(mOgreRender);
                break;
            case LAYER_CARTOON:
                ogreBaseLayer = new MTOgreCartoonLayer(mOgreRender);
                break;
            case LAYER_GIFT_CUBEMAP:
                ogreBaseLayer = new MTOgreGiftCubeMapLayer(mOgreRender);
                break;
            case LAYER_PHYSIC:
                ogreBaseLayer = new MTOgrePhysicLayer(mOgreRender);
                break;
            case LAYER_DOODLE:
                ogreBaseLayer = new MTOgreDoodleLayer(mOgreRender);
                break;
            case LAYER_GIFT_IBBALL:
                ogreBaseLayer = new MTOgreIBBallLayer(mOgreRender);
                break;
            case LAYER_GIFT_SKELETAL_ANIME:
                ogreBaseLayer = new MTOgreGiftSkeletalAnimeLayer(mOgreRender);
                break;
            case LAYER_GIFT_VOX:
                ogreBaseLayer = new MTOgreGiftVoxLayer(mOgreRender);
                break;
            case LAYER_GIFT_XTRA:
                ogreBaseLayer = new MTOgreXtraLayer(mOgreRender);
                break;
            case LAYER_ENTITY:
                ogreBaseLayer = new MTOgreEntityLayer(mOgreRender);
                break;
            case LAYER_RADARPACKET:
                ogreBaseLayer = new MTOgreRadarPacketLayer(mOgreRender);
                break;
            case LAYER_ARPACKET:
                ogreBaseLayer = new MTOgreARPacketLayer(mOgreRender);
                break;
            case LAYER_GESTURE:
                ogreBaseLayer = new MTOgreGestureLayer(mOgreRender);
                break;
            default:
                LogDebug.e(TAG, "newOgreBaseLayer() error! layerStyle = " + layerType);
        }
        return ogreBaseLayer;
    }

    /**
     * Returns null once the render has been released. The caller owns the window and frees it with
     * destroyRenderWindow.
     */
    public MTOgreRenderWindow createRenderWindow(MTSurfaceTextureEx surfaceTexture) {
        synchronized (mRenderLock) {
            if (mOgreRender == null) {
                return null;
            }
            MTOgreRenderWindow window = mOgreRender.createRenderWindow(surfaceTexture);
            return window;
        }
    }

    public void destroyRenderWindow(MTOgreRenderWindow window) {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                mOgreRender.destroyRenderWindow(window);
            }
        }
    }

    /**
     * A null listener is not rejected here. If init fails, this method stops and releases the
     * layer itself, so the caller must drop its reference and must not call destroyOgreBaseLayer
     * on it.
     */
    public int initOgreBaseLayer(MTOgreBaseLayer ogreBaseLayer, String config, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        if(ogreBaseLayer == null || config == null || window == null) {
            LogDebug.e(TAG, "initOgreBaseLayer() error! (layer == null || config == null || window == null)");
            return -1;
        }
        synchronized (mRenderLock) {
            if(ogreBaseLayer.init(config, window, listener) == 0) {
                return 0;
            }
            ogreBaseLayer.stop();
            ogreBaseLayer.release();
        }
        return -1;
    }

    /**
     * Returns null on either failure. Because initOgreBaseLayer already released a failed layer,
     * nothing from it is left to free.
     */
    public MTOgreBaseLayer createOgreBaseLayer(String layerType, String config, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTOgreBaseLayer ogreBaseLayer = newOgreBaseLayer(layerType);
        if (ogreBaseLayer == null) {
            return null;
        }
        if (initOgreBaseLayer(ogreBaseLayer, config, window, listener) < 0) {
            return null;
        }
        return ogreBaseLayer;
    }

    /**
     * The layer is stopped before it is released. Its render window is not touched and stays with
     * the caller.
     */
    public void destroyOgreBaseLayer(MTOgreBaseLayer ogreBaseLayer) {
        if(ogreBaseLayer == null) {
            return;
        }
        synchronized (mRenderLock) {
            ogreBaseLayer.stop();
            ogreBaseLayer.release();
        }
    }

    /**
     * The config must parse and must carry a thumbnail section with a non-empty path and prefix.
     * Only one generator may exist, so a second call fails until destroyPNGGeneratorLayer. The
     * commands list is kept by reference in the listener, not copied.
     */
    public int createPNGGeneratorLayer(String layerType, String config, ArrayList<LayerCommand> commands, int width, int height, MTOgreBaseListener listener) {
        if(layerType == null || config == null || width <= 0 || height <= 0 || listener == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! (layerType == null || config == null || width <= 0 || height <= 0 || listener == null)");
            return -1;
        }
        LogDebug.i(TAG, "createPNGGeneratorLayer, config: " + config);

        MTOgreDefaultInfo ogreDefaultInfo = MTOgreDefaultInfo.deserialInfo(config);
        if(ogreDefaultInfo == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! invalid config!");
            return -1;
        }

        MTOgreDefaultInfo.MTThumbnailSeq thumbnailSeq = ogreDefaultInfo.getThumbnail();
        if(thumbnailSeq == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnail\"!");
            return -1;
        }
        // Only an empty string fails this check; a null result from the getter does not.
        if("".equals(thumbnailSeq.getThumbnailPath())) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnailPath\"!");
            return -1;
        }
        if("".equals(thumbnailSeq.getThumbnailPrefix())) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnailPrefix\"!");
            return -1;
        }

        synchronized (mRenderLock) {
            if (mOgreRender == null || mPNGGeneratorLayer != null) {
                LogDebug.e(TAG, "createPNGGeneratorLayer() error! (mOgreRender == null || mPNGGeneratorLayer != null)");
                return -1;
            }

            // Set before the layer exists because the listener below reads it on every frame
            // notification.
            mFrameGap = ogreDefaultInfo.getFrameGap();

            // The texture and surface are created only when absent, but the buffer size is applied
            // on every call.
            if(mPNGGeneratorSurfaceTexture == null) {
                mPNGGeneratorSurfaceTexture = new SurfaceTexture(0);
            }

            if(mPNGGeneratorSurface == null) {
                mPNGGeneratorSurface = new MTSurfaceTextureEx(mPNGGeneratorSurfaceTexture);
            }

            mPNGGeneratorSurface.setDefaultBufferSize(width, height);

            if(mPNGGeneratorWindow == null) {
                // createRenderWindow takes mRenderLock again, which the reentrant monitor allows.
                mPNGGeneratorWindow = createRenderWindow(mPNGGeneratorSurface);
                if (mPNGGeneratorWindow == null) {
                    LogDebug.e(TAG, "createPNGGeneratorLayer() error! createRenderWindow() error!");
                    // Frees the surface and texture created above, so a failed call leaves no PNG
                    // state behind.
                    destroyPNGGeneratorLayer();
                    return -1;
                }
            }
            mPNGGeneratorLayer = newOgreBaseLayer(layerType);
            if (mPNGGeneratorLayer == null) {
                LogDebug.e(TAG, "createPNGGeneratorLayer() error! newOgreBaseLayer() error!");
                destroyPNGGeneratorLayer();
                return -1;
            }
            // The listener runs a small state machine. A start notification issues the first
            // command, frame notifications end each command, and a stop notification or an
            // exhausted list reports the end to the caller's listener.
            if (
                    initOgreBaseLayer(
                            mPNGGeneratorLayer,
                            config,
                            mPNGGeneratorWindow,
                            new MTOgreBaseListener() {
                                static final int STATE_ACTION = 0;
                                static final int STATE_IDLE = 1;
                                static final int STATE_STOPED = 2;
                                ArrayList<LayerCommand> mCommands = commands;
                                MTOgreBaseListener mlistener = listener;
                                // Index of the next command to issue. It only grows and is never
                                // reset, so a later start resumes after the last issued command.
                                int mIndex = 0;
                                // Volatile because the Timer thread writes it while engine
                                // callbacks read it. It starts stopped, so frame notifications are
                                // ignored until a start arrives.
                                volatile int mState = STATE_STOPED;
                                // The pending timer. The TimerTask compares against it so a
                                // superseded or cancelled timer cannot change the state.
                                Timer mTimer;
                                final Object mStateLock = new Object();
                                LayerCommand mCommand;
                                // Sum of frame gaps counted for the current command, reset to 0
                                // when the command ends.
                                private float mCurrentCommandDuration = 0.0f;

                                // Returns -1 when the list is null or exhausted, or the entry is
                                // null or has a duration of 0 or less. Otherwise it sends the
                                // command to the layer, starts a timer in wall-clock mode and
                                // advances mIndex. Example: a duration of 1.5 with mFrameGap 0
                                // schedules a task after 1500 ms that sets STATE_IDLE.
                                private int setCommand() {
                                    if (mCommands == null) {
                                        return -1;
                                    }
                                    if (mIndex >= mCommands.size()) {
                                        return -1;
                                    }
                                    mCommand = mCommands.get(mIndex);
                                    if (mCommand == null || mCommand.commandDuration <= 0.0f) {
                                        return -1;
                                    }
                                    ((MTOgreCartoonLayer)mPNGGeneratorLayer).command(mCommand.roleName, mCommand.commandId, mCommand.m_root, mCommand.commandJson);
                                    if ( mFrameGap == 0.0f) {
                                        final Timer timer = new Timer();
                                        // Publishing the timer under mStateLock lets the task's
                                        // identity check see it.
                                        synchronized (mStateLock) {
                                            mTimer = timer;
                                        }
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                            synchronized (mStateLock) {
                                                if (mTimer == timer) {
                                                    mState = STATE_IDLE;
                                                }
                                            }
                                            // Cancelling after the single run ends the Timer's
                                            // background thread.
                                            timer.cancel();
                                            }
                                        }, (long)(mCommand.commandDuration * 1000.0f));
                                    }
                                    mIndex++;
                                    return 0;
                                }

                                @Override
                                public int onNotify(int layerType, int notifyId, String jsonInfo) {
                                    LogDebug.i(TAG, "PNGGeneratorLayer::onNotify(id: " + layerType + ", value: " + notifyId + ", desc: " + jsonInfo +")");
                                    switch (layerType) {
                                        case 8: {
                                            if (this.mState != STATE_STOPED && notifyId != 0) {
                                                mlistener.onNotify(layerType, notifyId, jsonInfo);
                                                this.mCurrentCommandDuration += mFrameGap;
                                                if (this.mCurrentCommandDuration >= mCommand.commandDuration) {
                                                    this.mState = STATE_IDLE;
                                                    this.mCurrentCommandDuration = 0.0f;
                                                }
                                            }
                                            if (this.mState == STATE_IDLE) {
                                                // Reports the finished command to the caller as type
                                                // 16584 with its id and JSON, then moves on. When no
                                                // valid command remains, the self-call to 16580
                                                // stops the sequence.
                                                mlistener.onNotify(16584, mCommand.commandId, mCommand.commandJson);
                                                this.mState = STATE_ACTION;
                                                if (setCommand() < 0) {
                                                    onNotify(
                                                            16580,
                                                            0,
                                                            "NULL");
                                                }
                                            }
                                        }break;
                                        // Start: marks the layer busy and issues the next command.
                                        // If there is none, the generator stops at once.
                                        case 16531:
                                        case 16579:{
                                            this.mState = STATE_ACTION;
                                            if (setCommand() < 0) {
                                                onNotify(
                                                        16580,
                                                        0,
                                                        "NULL");
                                            }
                                        }break;
                                        // Stop: the state change and the timer cancel happen under
                                        // mStateLock, so a pending task cannot flip the state back
                                        // to idle. The caller sees both stop types as 16580 with
                                        // the original notifyId.
                                        case 16532:
                                        case 16580:{
                                            synchronized (mStateLock) {
                                                this.mState = STATE_STOPED;
                                                if (mTimer != null) {
                                                    mTimer.cancel();
                                                    mTimer = null;
                                                }
                                            }
                                            mlistener.onNotify(16580, notifyId, jsonInfo);
                                        }break;
                                        // Passed through unchanged. Layer types without a case
                                        // here are not forwarded.
                                        case 4096:{
                                            mlistener.onNotify(4096, notifyId, jsonInfo);
                                        }break;
                                    }

                                    return 0;
                                }

                                // Message requests go straight to the caller's listener.
                                @Override
                                public String onRequireMessage(String key, int notifyId) {
                                    return mlistener.onRequireMessage(key, notifyId);
                                }
                            })
                            < 0) {
                // initOgreBaseLayer() has already released the layer
                mPNGGeneratorLayer = null;
                LogDebug.e(TAG, "createPNGGeneratorLayer() error! initOgreBaseLayer() error!");
                // Frees the window, surface and texture. The layer field is already null, so the
                // released layer is not destroyed a second time.
                destroyPNGGeneratorLayer();
                return -1;
            }
        }
        return 0;
    }

    /**
     * Tears down in reverse order of creation and nulls each field, so repeated calls do nothing.
     * release() and every failure path of createPNGGeneratorLayer rely on this.
     */
    public void destroyPNGGeneratorLayer() {
        synchronized (mRenderLock) {
            if(mPNGGeneratorLayer != null) {
                destroyOgreBaseLayer(mPNGGeneratorLayer);
                mPNGGeneratorLayer = null;
            }
            if (mPNGGeneratorWindow != null) {
                destroyRenderWindow(mPNGGeneratorWindow);
                mPNGGeneratorWindow = null;
            }
            if (mPNGGeneratorSurface != null) {
                mPNGGeneratorSurface.release();
                mPNGGeneratorSurface = null;
            }
            if (mPNGGeneratorSurfaceTexture != null) {
                mPNGGeneratorSurfaceTexture.release();
                mPNGGeneratorSurfaceTexture = null;
            }
        }
    }

    /**
     * generator is the object returned by createThumbnailGenerator, so one listener can serve
     * several generators and tell them apart.
     */
    public interface ThumbnailGeneratorListener
    {
        int onNotify(Object generator, int layerType, int notifyId, String layerInfo);
    }

    /**
     * Each generator owns its own surface, window and cartoon layer, so several may exist at once,
     * unlike the single PNG generator. As an inner class it uses the enclosing renderer's helpers.
     */
    class ThumbnailGenerator
    {
        SurfaceTexture surfaceTexture;
        MTSurfaceTextureEx surface;
        MTOgreRenderWindow window;
        MTOgreCartoonLayer layer;

        /**
         * On failure, whatever was created and not yet released stays in the fields, and the
         * caller must call release().
         */
        int init(String config, int width, int height, MTOgreBaseListener listener) {
            surfaceTexture = new SurfaceTexture(0);
            surface = new MTSurfaceTextureEx(surfaceTexture);
            surface.setDefaultBufferSize(width, height);
            window = createRenderWindow(surface);
            if(window == null) {
                LogDebug.e(TAG, "init() error! createRenderWindow() error!");
                return -1;
            }
            // LAYER_CARTOON makes newOgreBaseLayer build an MTOgreCartoonLayer, so the cast holds
            // whenever the result is non-null.
            layer = (MTOgreCartoonLayer)newOgreBaseLayer(LAYER_CARTOON);
            if(layer == null) {
                LogDebug.e(TAG, "createThumbnailGenerator() error! newOgreBaseLayer() error!");
                return -1;
            }

            if (initOgreBaseLayer(layer, config, window, listener) < 0) {
                // initOgreBaseLayer() has already released the layer
                layer = null;
                return -1;
            }
            return 0;
        }

        /**
         * Releases in reverse order of creation and nulls each field, so it can follow a partial
         * init or be called twice.
         */
        void release() {
            if(layer != null) {
                destroyOgreBaseLayer(layer);
                layer = null;
            }
            if(window != null) {
                destroyRenderWindow(window);
                window = null;
            }
            if(surface != null) {
                surface.release();
                surface = null;
            }
            if(surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    /**
     * Returns an opaque generator to be freed with destroyThumbnailGenerator, or null after
     * freeing whatever init had built. Once the layer reports type 16579, all commands are sent in
     * order and a thumbnail is requested for fullFileName. Failures reach the caller as type 4096
     * with id 0.
     */
    public Object createThumbnailGenerator(String config, ArrayList<LayerCommand> commands, String fullFileName, int width, int height, ThumbnailGeneratorListener listener) {
        if(config == null || fullFileName == null || width <= 0 || height <= 0 || listener == null) {
            LogDebug.e(TAG, "createThumbnailGenerator() error! (config == null || url == null || width <= 0 || height <= 0 || listener == null)");
            return null;
        }
        LogDebug.i(TAG, "createThumbnailGenerator, config: " + config);
        final ThumbnailGenerator finalGenerator = new ThumbnailGenerator();
        if(finalGenerator.init(
                config,
                width,
                height,
                new MTOgreBaseListener() {
                    // Stops at a null entry with -1, or at the first nonzero command result, which
                    // is returned without requesting the thumbnail. A null list goes straight to
                    // the thumbnail. Durations are not used.
                    private int action() {
                        if (commands != null) {
                            for (LayerCommand iter : commands) {
                                LayerCommand command = iter;
                                if (command == null) {
                                    return -1;
                                }
                                int ret = finalGenerator.layer.command(command.roleName, command.commandId, command.m_root, command.commandJson);
                                if (ret != 0) {
                                    return ret;
                                }
                            }
                        }
                        return finalGenerator.layer.thumbnail(fullFileName);
                    }

                    @Override
                    public int onNotify(int layerType, int notifyId, String jsonInfo) {
                        LogDebug.i(TAG, "ThumbnailGenerator::onNotify(id: " + layerType + ", value: " + notifyId + ", desc: " + jsonInfo +")");
                        switch(layerType) {
                            case 16579:
                                if(action() != 0) {
                                    listener.onNotify(finalGenerator, 4096, 0, "ThumbnailGenerator.thumbnail() error!");
                                }
                                break;
                            case 4096:
                                listener.onNotify(finalGenerator, 4096, notifyId, jsonInfo);
                                break;
                            // A nonzero id is passed on as type 8; id 0 is reported as 4096 with
                            // id 0 and the layer's JSON. Other layer types are ignored.
                            case 8:
                                if(notifyId != 0) {
                                    listener.onNotify(finalGenerator, layerType, notifyId, jsonInfo);
                                } else {
                                    listener.onNotify(finalGenerator, 4096, 0, jsonInfo);
                                }
                                break;
                        }
                        return 0;
                    }

                    @Override
                    public String onRequireMessage(String key, int notifyId) {
                        // Answers null to every request.
                        return null;
                    }
                })
                < 0) {
            finalGenerator.release();
            return null;
        }
        return finalGenerator;
    }

    /**
     * The argument must be an object returned by createThumbnailGenerator; any other type throws
     * ClassCastException at the cast.
     */
    public void destroyThumbnailGenerator(Object thumbnailGenerator) {
        if(thumbnailGenerator == null) {
            return;
        }
        ((ThumbnailGenerator)thumbnailGenerator).release();
    }

    /**
     * Returns false once the render is released. This reads mOgreRender without mRenderLock.
     */
    public boolean onTouchEvent(MotionEvent e, MTMotionInfo info, MTSize surfaceSize, MTSize windowSize){
        if (null == mOgreRender) {
            return false;
        }
        return mOgreRender.onTouchEvent(e, info, surfaceSize, windowSize);
    }


    /**
     * Exposes the engine directly, or null after release, bypassing the locking done by the other
     * methods.
     */
    public MTOgreRender getOgreRender() { return mOgreRender; }

    /**
     * Returns -1 once released; otherwise returns the engine's own result code.
     */
    public int enableRenderWindow(MTSurfaceTextureEx surface) {
        synchronized (mRenderLock) {
            if (mOgreRender == null) {
                return -1;
            }
            int ret = mOgreRender.enableRenderWindow(surface);
            return ret;
        }
    };

    /**
     * Same contract as enableRenderWindow: -1 once released, or the engine's result.
     */
    public int disableRenderWindow(MTSurfaceTextureEx surface) {
        synchronized (mRenderLock) {
            if (mOgreRender == null) {
                return -1;
            }
            int ret = mOgreRender.disableRenderWindow(surface);
            return ret;
        }
    }

    /**
     * Returns -1 once released; otherwise returns the engine's pause result.
     */
    public int pauseRender() {
        synchronized (mRenderLock) {
            if (mOgreRender == null) {
                return -1;
            }
            int ret = mOgreRender.pauseRender();
            return ret;
        }
    };

    /**
     * Returns -1 once released; otherwise returns the engine's resume result.
     */
    public int resumeRender() {
        synchronized (mRenderLock) {
            if (mOgreRender == null) {
                return -1;
            }
            int ret = mOgreRender.resumeRender();
            return ret;
        }
    };
}
