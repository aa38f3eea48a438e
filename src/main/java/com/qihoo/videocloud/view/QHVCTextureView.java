/*
 * A TextureView that passes its SurfaceTexture to the player and fits, moves and rotates the video
 * picture with a view transform matrix. The surface callbacks store the texture in DisplayCtrl,
 * and setSurface forwards it to the player only after onPlay has set m_is_play. The ratio,
 * display-mode, rotation and translation setters and onSizeChanged all call updateTransform. It
 * works out the picture rectangle from the view size, video ratio and mode, then maps the view
 * onto that rectangle and rotates it about the view centre. Until setVideoRatio gives a nonzero
 * ratio, updateTransform does nothing.
 */
package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;

public class QHVCTextureView extends TextureView implements TextureView.SurfaceTextureListener, ILiveCloudDisplay {
    private static final String TAG = "QHVCTextureView";
    /**
     * Only stored and logged here.
     */
    private long handle = 0;
    private DisplayCtrl m_dis_ctrl = null;
    /**
     * Gates setSurface; while false, surface changes are kept locally and not sent to the player.
     */
    private boolean m_is_play = false;

    private float mVideoRatio = 0f;//视频宽/高比例，默认为 0
    /**
     * -1 means the mode is taken from the player on the next updateTransform.
     */
    private int mVideoRendMode = -1;
    private boolean mOnlyMatchVideoSize = false;

    private IQHVCPlayerAdvanced mLiveCloudPlayer;
    /**
     * Zero on either axis means the picture is centred on that axis.
     */
    private int mTranslateX = 0;//正中间
    private int mTranslateY = 0;
    /**
     * Added to the player's user rotation in updateTransform.
     */
    private float mRotateZ = 0;

    /**
     * Each value is the angle in degrees passed to the player's setUserRotate.
     */
    public enum RotateDegree {
        ROTATION_0(0),
        ROTATION_90(90),
        ROTATION_180(180),
        ROTATION_270(270);

        private int value;

        RotateDegree(int value) {
            this.value = value;
        }
    }

    public QHVCTextureView(Context context) {
        super(context);
        initialize();
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        m_dis_ctrl = new DisplayCtrl();
        setSurfaceTextureListener(this);
    }

    /**
     * des is only a label passed through to the player. The transform is refreshed only when a
     * real texture is sent, not on pause or destroy.
     */
    private void setSurface(String des, SurfaceTexture texture) {
        PlayerLogger.i(TAG, "setSurface texture=" + texture + " m_is_play=" + m_is_play + " handle=" + handle);
        if (m_is_play) {
            if (mLiveCloudPlayer != null) {
                mLiveCloudPlayer.setSurface(des, texture);
            }

            if (texture != null) {
                updateTransform();
            }
        }
    }

    /**
     * Only sets the flag. A texture that became available earlier reaches the player only through
     * a later query, resume or new texture callback.
     */
    public void onPlay() {
        m_is_play = true;
        PlayerLogger.i(TAG, "on_play");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PlayerLogger.d( TAG,"TextureView onSizeChanged  width " + w + " height " + h);

        updateTransform();
    }

    public void onStop() {
        m_is_play = false;
        PlayerLogger.i(TAG, "on_stop");
    }

    @Override
    public void startRender() {
        PlayerLogger.d( TAG,"startRender");
    }

    @Override
    public void stopRender() {
        PlayerLogger.d( TAG,"stopRender");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        PlayerLogger.d( TAG,"onSurfaceTextureAvailable width=" + width + " height=" + height);
        m_dis_ctrl.setSurfaceTexture(surfaceTexture);
        setSurface( "new", m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself. The player is first
     * handed null so it stops drawing to it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {


        PlayerLogger.d( TAG,"onSurfaceTextureDestroyed");
        m_dis_ctrl.setSurfaceTexture(null);
        setSurface( "destroy", m_dis_ctrl.getSurfaceTexture());

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Sends null to the player but keeps the stored texture, so resumeSurface can send it again.
     */
    public void pauseSurface() {
        PlayerLogger.i(TAG, "pauseSurface");

        setSurface( "pause", null);
    }

    /**
     * what 1 sends the stored texture again if one exists. what 2 unpacks a size with width in
     * bits 16 to 31 and height in bits 0 to 15, so 0x07800438 gives 1920 by 1080. That size is
     * only logged.
     */
    public void render_proc(long what, long arg1){
        if (what == 1)
        {
            PlayerLogger.d( TAG,"suface DEVICE_RENDER_QUERY_SURFACE");
            SurfaceTexture surface = m_dis_ctrl.getSurfaceTexture();
            if (surface != null)
                setSurface( "query", surface);

        }
        else if (what == 2)
        {
            int width = (int)((arg1>>16) & 0xFFFF);
            int height = (int)((arg1>>0) & 0xFFFF);
            PlayerLogger.d( TAG,"suface change " + arg1+" width "+width+" height "+height);

        }
    }

    public void resumeSurface() {
        PlayerLogger.i(TAG, "resumeSurface");
        setSurface( "resume", m_dis_ctrl.getSurfaceTexture());
    }

    /**
     * Drops the drawable and only logs it; the superclass method is never called.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        PlayerLogger.w(TAG, "android api level = " + Build.VERSION.SDK_INT + ", param background = " + background);
    }

    //设置屏幕显示方式
    public void setDisplayMode(int mode) {
        PlayerLogger.i(TAG, "setDisplayMode mode : " + mode);
        mVideoRendMode = mode;
        //重新计算图片图片 wxh
        updateTransform();
    }

    @Override
    public void setHandle(long _handle) {
        PlayerLogger.i(TAG, "setPlayerId handle=" + _handle);
        handle = _handle;
    }

    public void setPlayer(IQHVCPlayerAdvanced player) {
        PlayerLogger.i(TAG, "setPlayer");
        mLiveCloudPlayer = player;
    }

    public void setRotate(float angleZ) {
        PlayerLogger.i(TAG, " angleZ : " + angleZ);
        mRotateZ = angleZ;
        updateTransform();
    }

    /**
     * setPlayer must have been called first, since the player is used without a null check.
     */
    public void setRotate(RotateDegree degree){
        mLiveCloudPlayer.setUserRotate(degree.value);
        updateTransform();
    }

    public void setTranslate(int translateX, int translateY) {
        PlayerLogger.i(TAG, "setTranslate x : " + translateX + " y : " + translateY);

        mTranslateX = translateX;
        mTranslateY = translateY;

        updateTransform();
    }

    public void setVideoRatio(float videoRatio) {
        mVideoRatio = videoRatio;
	PlayerLogger.d( TAG,"TextureView setVideoRatio renderMode: " + mVideoRendMode + " videoRatio: " + mVideoRatio);
        updateTransform();
    }

    public void setVideoRatio(float videoRatio, boolean onlyMatchVideoSize) {
        mVideoRatio = videoRatio;
        mOnlyMatchVideoSize = onlyMatchVideoSize;
        PlayerLogger.d( TAG,"TextureView setVideoRatio renderMode: " + mVideoRendMode + " videoRatio: " + mVideoRatio + " onlyMatchVideoSize: " + onlyMatchVideoSize);
        updateTransform();
    }


    /**
     * Worked example: a 1080x1920 view, ratio 16/9 and no rotation. Mode 0 gives outH
     * (int)(1080/1.778+0.5)=608, and 1080 is not greater than 1920*1.778, so the picture is
     * 1080x608 with trans_y (1920-608)/2=656. Mode 1 gives a picture of (int)(3413.3+0.5)=3413 by
     * 1920 with trans_x (1080-3413)/2=-1166.5. Any other mode leaves the picture the size of the
     * view.
     */
    public void updateTransform() {
	if (mVideoRatio == 0)
	{
		return;
	}
	
        //如果使用默认状态，那么看下 Player 的屏显方式
        if (mVideoRendMode == -1) {
            if (mLiveCloudPlayer != null)
                mVideoRendMode = mLiveCloudPlayer.getRenderMode();
            else
                mVideoRendMode = 0;
        }

        double videoRatio = mVideoRatio;
        float rotate = 0;//固有属性
        float userRotate = 0; //用户属性
        if (mLiveCloudPlayer != null) {
            rotate = mLiveCloudPlayer.getPropertyRotate();
            userRotate = mLiveCloudPlayer.getUserRotate();
        }

        int tempViewW = getWidth(); //要考虑，旋转90度宽高对调
        int tempViewH = getHeight();

        userRotate += mRotateZ;

        // The comparisons are exact, so only totals of exactly 0, 90, 180 or 270 trigger a swap.
        // Swapping the view width and height lets the fit be computed in the frame the picture has
        // after rotation.
        if (rotate == 90 || rotate == 270) {
            videoRatio = 1 / videoRatio; //原来为16:9 现在9:16
            //针对的是 90 或者  270 设置 setRotate 0或者180的情况
            if (userRotate == 0 || userRotate == 180) {
                tempViewW = getHeight();
                tempViewH = getWidth();
            }
        } else {
            if (userRotate == 90 || userRotate == 270) {
                tempViewW = getHeight();
                tempViewH = getWidth();
            }
        }

        int videoPicW = tempViewW;
        int videoPicH = tempViewH;

        // Mode 0 fits the whole picture inside the view, leaving bars on one axis.
        if (mVideoRendMode == 0) {
            int outH = (int) (tempViewW / videoRatio + 0.5); //四舍五入
            if (tempViewW > tempViewH * videoRatio) {
                videoPicW = (int) (tempViewH * videoRatio + 0.5);
                videoPicH = tempViewH;
            } else {
                videoPicW = tempViewW;
                videoPicH = outH;
            }
        } else if (mVideoRendMode == 1) {
            // Mode 1 with mOnlyMatchVideoSize uses the ratio alone: a wide picture matches the
            // view height and a tall one matches the width, whatever the view's own shape.
            if (mOnlyMatchVideoSize) {
                PlayerLogger.d(TAG, "TextureView RENDER_MODE_OUT OnlyMatchVideoSize==true");
                if (videoRatio > 1) { // 横屏
                    videoPicW = (int) (tempViewH * videoRatio + 0.5);
                    videoPicH = tempViewH;
                } else {
                    videoPicW = tempViewW;
                    videoPicH = (int) (tempViewW / videoRatio + 0.5);
                }
            } else {
                // Mode 1 otherwise fills the view and lets the longer side overflow, to be cropped
                // by the view bounds.
                int outH = (int) (tempViewW / videoRatio + 0.5); //四舍五入
                if (tempViewW < tempViewH * videoRatio) {
                    videoPicW = (int) (tempViewH * videoRatio + 0.5);
                    videoPicH = tempViewH;
                } else {
                    videoPicW = tempViewW;
                    videoPicH = outH;
                }
            }

        }

        RectF viewReact = new RectF(0, 0, getWidth(), getHeight());
        float trans_x = mTranslateX;
        //默认
        if (trans_x == 0) {
            trans_x = (viewReact.width() - videoPicW) / 2;
        }
        float trans_y = mTranslateY;
        if (trans_y == 0) {
            trans_y = (viewReact.height() - videoPicH) / 2;
        }

        RectF videoPicRect = new RectF(trans_x, trans_y, trans_x + videoPicW, trans_y + videoPicH);

        PlayerLogger.d( TAG,"TextureView updateTransform  left " + videoPicRect.left +
                " top " + videoPicRect.top + " right " + videoPicRect.right + " bottom " + videoPicRect.bottom);
        try {
            Matrix matrix = new Matrix();

            Matrix tempM = getMatrix();
            if (tempM != null) {
                matrix.set(tempM);
            }
            // FILL maps the full view rectangle onto the picture rectangle, scaling the texture to
            // exactly that size and offset.
            matrix.setRectToRect(viewReact, videoPicRect, Matrix.ScaleToFit.FILL);
            // Rotation is applied after the scaling and about the view centre, so a centred
            // picture stays centred.
            matrix.postRotate(rotate + userRotate, viewReact.centerX(), viewReact.centerY());

            setTransform(matrix);
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Holds the last texture from onSurfaceTextureAvailable; it is null after
     * onSurfaceTextureDestroyed.
     */
    class DisplayCtrl {

        private SurfaceTexture m_surfaceTexture = null;

        public DisplayCtrl(){

        }

        public SurfaceTexture getSurfaceTexture() {
            return m_surfaceTexture;
        }

        public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            m_surfaceTexture = surfaceTexture;
        }

    }
}
