/*
 * Draws a set of textured sprites over a video frame, each placed, rotated and scaled from
 * detected face points. setFaceUID must run first: it resets state, builds an MTImageManager from
 * the given file and, on success, sets the run state that drawEffect requires. Each drawEffect
 * call copies and adjusts the face points, takes the eye line's angle and length, then for each
 * texture picks an anchor by its mid type and draws one orthographic sprite with alpha blending.
 * Textures, GL objects and the current URL list are shared state, changed under
 * synchronized(this). The GLES calls need a current GL context on the calling thread.
 */
package com.welsatix.effect;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welsatix.glesutils.Drawable2d;
import com.welsatix.glesutils.Sprite2d;
import com.welsatix.glesutils.Texture2dProgram;
import com.welsatix.image.MTFaceUInfoManager;
import com.welsatix.image.MTImageManager;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTReset;
import com.welsatix.utils.MTUtils;

import java.util.List;

@SuppressLint("NewApi")
public class MTDrawVideoEffect {

    final static private int FACEU_LEFT_EYE  = 77;
    final static private int FACEU_RIGHT_EYE = 74;
    final static private int FACEU_NOSE      = 46;
    final static private int FACEU_TOP_LIP   = 87;
    /**
     * Indices into the face point array used by drawEffect; with updateQHFacePoints reading up to
     * index 78, the caller's array needs at least 79 points or an ArrayIndexOutOfBoundsException
     * escapes drawEffect.
     */
    final static private int QH_LEFT_EYE  = 39;
    final static private int QH_RIGHT_EYE = 57;
    final static private int QH_NOSE      = 69;
    final static private int QH_TOP_LIP   = 78;

    private static final String TAG = "MTDrawVideoEffect";
    /**
     * Becomes 1 only when setFaceUID's image manager init returns 0, and memberClear puts it back
     * to 0; drawEffect and drawEffectMask refuse to run while it is 0.
     */
    private int    m_RunState = 0;
    private String m_FaceUFolder = null;
    private MTImageManager m_ImageManager = null;
    /**
     * Incremented once per drawEffect call that gets an image list, and reset to 0 by memberClear.
     */
    private int    m_FaceUIndex    = 0;
    /**
     * faceIndex of the previous drawn call, so the end-of-cycle check fires only when the index
     * has changed.
     */
    private int    m_PreFaceUIndex = 0;
    private int    mCurFaceIndex   = 1;  // only support one currently
    
    private Texture2dProgram  m_TextureProgram = null;
    private Drawable2d        m_RectDrawable   = null;
    private Sprite2d          m_Rect           = null;
    private boolean           m_IsUseEffect    = true;
    private boolean           m_IsUseMask      = true;
    /**
     * Snapshot of the URL list from the last draw; set to null by memberClear, by notifyError and
     * when the effect ends.
     */
    private String[]          m_CurDrawUrl     = null;
    private DrawVEffectListener m_VEffectListener = null;
    private ImageManagerLister  m_ImageListener   = new ImageManagerLister();
    /**
     * Rebuilt by orthoM on every drawn sprite; release sets it to null.
     */
    private float[]             m_DisplayProjectionMatrix = new float[16];
    /**
     * One GL texture id per texture slot, sized to the texture count when first created; -1 marks
     * a slot with no texture yet, and each slot's id is handed back to LoadTexure so it can reuse
     * it.
     */
    private int [] m_Textures = null;
    public boolean mIsMirror;
    /**
     * When true, setFaceUID passes the current EGL context to the image manager and turns off
     * per-frame texture deletion.
     */
    private boolean mIsUseSharedContext = false;
    /**
     * While true, drawEffect deletes its textures after every call and clears each image's cached
     * id, so every frame uploads again; memberClear does not reset it.
     */
    private boolean mIsDeleteTexture = true;

    /**
     * Callbacks from the drawer; drawEffect needs a listener set and asks isDrawVEffectEnd only at
     * the last frame of a cycle.
     */
    public static interface DrawVEffectListener
    {
        public void onDrawVEffectError(int error, String msg);

        public boolean isDrawVEffectEnd();

        public float[] onTransformPonits(float anchorX, float anchorY, float texW, float texH, float gtAnchorOffsetX, float gtAnchorOffsetY, float radius, float scale, float scaleRatio);
    }

    /**
     * Passes image manager errors straight to the listener; unlike notifyError it leaves
     * m_CurDrawUrl alone.
     */
    private class ImageManagerLister implements MTImageManager.ImageManagerListener
    {
        @Override
        public void onError(int error, String msg)
        {
            if (null != m_VEffectListener)
            {
                m_VEffectListener.onDrawVEffectError(error, msg);
            }
        }
    }

    /**
     * Reflects each x across the image width in place, e.g. x = 100 in a 640-wide image becomes
     * 540; y is unchanged and the result is always 0.
     */
    private int Mirror(PointF[] facePoints, int imgWidth, int imgHeight)
    {
        for(int  i = 0; i < facePoints.length; i++)
        {
            facePoints[i].x = imgWidth - facePoints[i].x;
        }
        return 0;
    }

    /**
     * Deep copy, so the point adjustments and mirroring in drawEffect never change the caller's
     * array; null or empty input returns null, which drawEffect turns into -16.
     */
    private PointF[] dupFacePoints(PointF[] facePoints)
    {
        if(null == facePoints || 0 >= facePoints.length)
        {
            return null;
        }

        PointF[] dupArray = new PointF[facePoints.length];
        for(int i=0; i < facePoints.length; i++)
        {
            dupArray[i] = new PointF();
            dupArray[i].x = facePoints[i].x;
            dupArray[i].y = facePoints[i].y;
        }
        return dupArray;
    }

    /**
     * Returns the angle in degrees of the line from A to B, with y growing downward. A =
     * (100,200), B = (200,100) gives atan(1) = 45; swapping the y values gives -45. When B lies
     * left of A, the else branches add or subtract 90, e.g. A = (200,200), B = (100,100) gives 45
     * + 90 = 135. Equal y values return 0 whichever side B is on.
     */
    private double getFaceAngle(PointF pointA, PointF pointB, int width)
    {
        double radius = 0;
        float ax, ay, bx, by;
        ax = pointA.x;
        ay = pointA.y;
        bx = pointB.x;
        by = pointB.y;
        if( ay > by){
            if( ax < bx){
                radius = Math.atan((ay - by) / (bx - ax));
            }else{
                return Math.atan((ax - bx) / (ay - by)) * 180 / Math.PI + 90;
            }
        }else if( ay < by){
            if(ax < bx){
                radius = Math.atan((by - ay)/(bx - ax));
                radius = -radius;
            }else{
                return -Math.atan((ax - bx)/(by - ay)) * 180 / Math.PI - 90;
            }
        }else{
            return 0;
        }
        radius = radius * 180 / Math.PI;
        return  radius;
    }

    /**
     * Moves the anchor by half the texture size plus the anchor offset, scaled by scale *
     * scaleRatio, then rotates that point about the anchor by radius through
     * MTMathUtils.getRotatePoint. Anchor (300,400), texture 100x50, zero offsets, total scale 2
     * and needFaceflip true give (400,350) before rotation; false would subtract on x instead,
     * giving (200,350).
     */
    private PointF onTransformPonits(float anchorX, float anchorY, float texW, float texH, float gtAnchorOffsetX, float gtAnchorOffsetY, float radius, float scale, float scaleRatio, boolean needFaceflip){
        PointF anchor;
        PointF srcPoint;

        anchor = new PointF(anchorX, anchorY);
        float totalScale = scale * scaleRatio;

        if(needFaceflip){
            srcPoint = new PointF(anchor.x + (texW / 2f + gtAnchorOffsetX) * totalScale, anchor.y - (texH / 2f + gtAnchorOffsetY) * totalScale);
        }else{
            srcPoint = new PointF(anchor.x - (texW / 2f + gtAnchorOffsetX) * totalScale, anchor.y - (texH / 2f + gtAnchorOffsetY) * totalScale);
        }

        final PointF point = MTMathUtils.getRotatePoint(anchor, srcPoint, radius);

        return point;
    }

    /**
     * Works in place on the copied points: each eye point becomes the midpoint of itself and the
     * point at index 45 or 51, and the nose point is replaced outright by the midpoint of indices
     * 66 and 71; the top lip point is untouched.
     */
    private int updateQHFacePoints(PointF[] shapes)
    {
        shapes[QH_LEFT_EYE].x = (shapes[QH_LEFT_EYE].x + shapes[45].x) / 2f;
        shapes[QH_LEFT_EYE].y = (shapes[QH_LEFT_EYE].y + shapes[45].y) / 2f;

        shapes[QH_RIGHT_EYE].x = (shapes[51].x + shapes[QH_RIGHT_EYE].x) / 2f;
        shapes[QH_RIGHT_EYE].y = (shapes[51].y + shapes[QH_RIGHT_EYE].y) / 2f;

        shapes[QH_NOSE].x = (shapes[66].x + shapes[71].x) / 2f;
        shapes[QH_NOSE].y = (shapes[66].y + shapes[71].y) / 2f;

        return 0;
    }

    /**
     * Called with the lock held by clear, setFaceUID, setUseEffect and setUseMask. It sets both
     * use flags back to true but the run state to 0, so drawing stays refused until setFaceUID
     * succeeds again; the listener and mIsDeleteTexture survive.
     */
    private int memberClear()
    {
        m_FaceUFolder = null;

        if(null != m_ImageManager)
        {
            m_ImageManager.clear();
        }
        flush();

        m_RunState      = 0;
        m_FaceUIndex    = 0;
        m_PreFaceUIndex = 0;
        m_IsUseEffect   = true;
        m_IsUseMask     = true;
        m_CurDrawUrl    = null;
        return 0;
    }

    /**
     * The URL snapshot is cleared only when a listener exists to be told.
     */
    private void notifyError(int error, String msg)
    {
        if(null != m_VEffectListener)
        {
            m_CurDrawUrl = null;
            m_VEffectListener.onDrawVEffectError(error, msg);
        }
    }

    public int clear()
    {
        synchronized (this)
        {
            return  memberClear();
        }
    }

    /**
     * Returns -69633 before setFaceUID has succeeded, 0 once the effect is off, -69634 with no
     * textures or no listener, -16 with no points, -69635 with no image list; otherwise the last
     * error code set in the texture loop, or 0.
     */
    public int drawEffect(PointF[] facePoints, int imgWidth, int imgHeight, int viewWidth, int viewHeight, boolean setFacePoints, boolean flipH, int faceIndex)
    {
        synchronized (this)
        {
            if (m_RunState == 0)
            {
                return -69633;
            }


            if (!m_IsUseEffect)
            {
                return 0;
            }

            // m_ImageManager is not null here, because the run state only becomes 1 after
            // setFaceUID has created it and every clear resets the run state.
            MTFaceUInfoManager faceUInfoManager = m_ImageManager.getFaceUInfoManager();
            if(null == faceUInfoManager || 0 >= faceUInfoManager.getTextureNum(mCurFaceIndex))
            {
                return -69634;
            }

            if (null == m_VEffectListener)
            {
                return -69634;
            }

            MTLog.i(TAG, "drawEffect: faceUIndex:" + faceIndex);


            // Created on demand at draw time, when a GL context is current; flush sets them to
            // null, so they are built again on the next draw.
            if(null == m_TextureProgram)
            {
                m_TextureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
            }

            if(null == m_Rect)
            {
                if(null == m_RectDrawable)
                {
                    m_RectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
                }
                m_Rect = new Sprite2d(m_RectDrawable);
            }

            // 1.预处理
            float viewW = viewWidth;
            float viewH = viewHeight;
            // Maps image pixels to view pixels, e.g. a 720-wide image in a 1080-wide view gives
            // 1.5.
            float xRatio = viewW / imgWidth;
            float yRatio = viewH / imgHeight;
            boolean isLand = (viewWidth > viewHeight);

            // 2.镜像faceu
            PointF[] dupPoints = dupFacePoints(facePoints);
            if(null == dupPoints)
            {
                return -16;
            }
            // Adjusts only the copy, so repeated calls with the same caller array do not compound
            // the midpoint changes.
            updateQHFacePoints(dupPoints);

            // 3.记录相关变量

            int noseId, leftEyeId, rightEyeId, topLipId;

            noseId = QH_NOSE;
            leftEyeId = QH_LEFT_EYE;

            rightEyeId = QH_RIGHT_EYE;
            topLipId = QH_TOP_LIP;

            if(flipH)
            {
                if(setFacePoints)
                {
                    Mirror(dupPoints, imgWidth, imgHeight);
                }
                else
                {
                    // without mirrored points the eyes swap sides
                    leftEyeId = QH_RIGHT_EYE;
                    rightEyeId = QH_LEFT_EYE;
                }
            }

            // ---------------------------------------------------

            double angle = getFaceAngle(dupPoints[leftEyeId], dupPoints[rightEyeId], imgWidth);

            PointF tempPoint = dupPoints[rightEyeId];
            PointF curPoint = dupPoints[leftEyeId];
            // Distance between the two eye points in image pixels, e.g. (100,200) and (160,200)
            // give 60.
            float faceWidth = (float) Math.sqrt((float) ((tempPoint.x - curPoint.x) * (tempPoint.x - curPoint.x) + (tempPoint.y - curPoint.y) * (tempPoint.y - curPoint.y)));
            List<String> faceuImages = faceUInfoManager.getPropertyImageUrlList(mCurFaceIndex, faceIndex);
            if(null != faceuImages)
            {
                m_FaceUIndex++;
                // Blending stays on for the whole loop; every path out of this branch, including a
                // break from the loop, reaches the glDisable below.
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                int textureNum = faceUInfoManager.getTextureNum(mCurFaceIndex);
                // Allocated once and not resized if the texture count changes later; each slot
                // starts at -1.
                if(null == m_Textures)
                {
                    m_Textures = new int [textureNum];
                    MTReset.resetArray(m_Textures, -1);
                }

                // the position carries over to the next texture when its mid type is unknown
                float x = 0.5f;
                float y = 0.5f;
                int ret = 0;
                // Draws only as many textures as both the configured count and the image list
                // allow.
                for (int i = 0; i < Math.min(textureNum, faceuImages.size()); i++)
                {
                    boolean actionValue = true;
                    float needRadius = 0.0f;
                    float needScale  = 1.0f;
                    float offsetX = 0.0f;
                    float offsetY = 0.0f;
                    float w = faceUInfoManager.getTextureW(mCurFaceIndex, i);
                    float h = faceUInfoManager.getTextureH(mCurFaceIndex, i);
                    float needScaleX = 1.0f;
                    float needScaleY = 1.0f;
                    int valueMidType = faceUInfoManager.getTextureMidType(mCurFaceIndex, i);
                    int radiusType   = faceUInfoManager.getTextureRadiusType(mCurFaceIndex, i);
                    int zoomType     = faceUInfoManager.getTextureScaleType(mCurFaceIndex, i);

                    // Radius type 0 follows the face angle; any other type uses a fixed angle from
                    // the texture info.
                    if(0 == radiusType)
                    {
                        needRadius = (float)angle;
                    } else
                    {
                        needRadius = faceUInfoManager.getTextureRadius(mCurFaceIndex, i);
                    }

                    // Zoom type 0 scales with the face, e.g. face width 60 and scale ratio 120
                    // give 0.5; a ratio of 0 gives Infinity, since this is float division.
                    if(0 == zoomType)
                    {
                        needScale = faceWidth / faceUInfoManager.getTextureScaleRatio(mCurFaceIndex, i);
                    } else
                    {
                        needScale = faceUInfoManager.getTextureScaleRatio(mCurFaceIndex, i);
                    }
                    offsetX = faceUInfoManager.getTextureX(mCurFaceIndex, i);
                    offsetY = faceUInfoManager.getTextureY(mCurFaceIndex, i);

                    // This default is kept only by mid type 2; the other cases replace it with
                    // xRatio and yRatio.
                    if(isLand)
                    {
                        needScaleX = viewH / w;
                    } else
                    {
                        needScaleX = viewW / w;
                    }

                    // Mid types 0, 1 and 3 anchor on the eye midpoint, the nose and the top lip,
                    // converted to view pixels with y flipped as viewH - y, because the
                    // orthographic projection puts y = 0 at the bottom. Type 2 places the texture
                    // relative to the view instead of the face.
                    switch (valueMidType)
                    {
                        case 0:
                            x = (dupPoints[rightEyeId].x + dupPoints[leftEyeId].x) / 2f * xRatio;
                            y = viewH - (dupPoints[rightEyeId].y + dupPoints[leftEyeId].y) / 2f * yRatio;
                            needScaleX = xRatio;
                            needScaleY = yRatio;
                            break;
                        case 1:
                            x = dupPoints[noseId].x * xRatio;
                            y = viewH - dupPoints[noseId].y * yRatio;
                            needScaleX = xRatio;
                            needScaleY = yRatio;
                            break;
                        case 2:
                            if(isLand)
                            {
                                float landNewMidX = faceUInfoManager.getTextureLandNewMidX(mCurFaceIndex, i);
                                // Float.MIN_VALUE is the smallest positive float, so zero or a
                                // negative value counts as unset; the position then comes from the
                                // texture size alone and the anchor transform is skipped.
                                if(Float.MIN_VALUE >= landNewMidX)
                                {
                                    x = (w - faceUInfoManager.getTextureMidX(mCurFaceIndex, i)) * needScale * needScaleX / 2f;
                                    y = (h - faceUInfoManager.getTextureMidY(mCurFaceIndex, i)) * needScale * needScaleX / 2f;
                                    // Landscape stretches x by the view aspect and shrinks y by
                                    // it, e.g. a 1920x1080 view multiplies x by about 1.78.
                                    x = x * viewW / viewH;
                                    y = y * viewH / viewW;
                                    actionValue = false;
                                } else
                                {
                                    y = faceUInfoManager.getTextureLandNewMidY(mCurFaceIndex, i) * viewH;
                                    needScale = faceUInfoManager.getTextureLandScaleRatio(mCurFaceIndex, i);
                                    offsetX = faceUInfoManager.getTextureLandAnchorOffsetX(mCurFaceIndex, i);
                                    offsetY = faceUInfoManager.getTextureLandAnchorOffsetY(mCurFaceIndex, i);
                                    x = landNewMidX * viewW;
                                }
                            } else
                            {
                                float newMidX = faceUInfoManager.getTextureNewMidX(mCurFaceIndex, i);
                                if(Float.MIN_VALUE >= newMidX)
                                {
                                    x = w * needScale * needScaleX / 2f;
                                    y = h * needScale * needScaleX / 2f;
                                    actionValue = false;
                                } else
                                {
                                    x = newMidX * viewW;
                                    y = faceUInfoManager.getTextureNewMidY(mCurFaceIndex, i) * viewH;
                                }
                            }
                            // Mirrors the screen-anchored position horizontally, matching the
                            // mirrored face points.
                            if(setFacePoints)
                            {
                                x = viewW - x;
                            }
                            // Keeps the texture's aspect by using the same scale on both axes.
                            needScaleY = needScaleX;
                            break;
                        case 3:
                            x = dupPoints[topLipId].x * xRatio;
                            y = viewH - dupPoints[topLipId].y * yRatio;
                            needScaleX = xRatio;
                            needScaleY = yRatio;
                            break;
                        default:
                            // Drawing still goes on at the position carried over from the previous
                            // texture; the error code stays unless a later break replaces it.
                            ret = -69637;
                            needScaleX = xRatio;
                            needScaleY = yRatio;
                            break;
                    }

                    if(actionValue)
                    {
                        // Shifts the anchor so the texture's offset point, rather than its centre,
                        // lands on it; needScaleX is passed as the scale ratio.
                        PointF point = onTransformPonits(x, y, w, h, offsetX, offsetY, needRadius, needScale, needScaleX, true);
                        if( point != null){
                            x = point.x;
                            y = point.y;
                        }
                    }

                    try
                    {
                        final String url = faceuImages.get(i);
                        // Stops the loop, so later textures are not drawn this frame.
                        if(!MTUtils.isValidString(url))
                        {
                            ret = -23;
                            notifyError(-23, "url invalid");
                            break;
                        }
                        MTImageManager.MTImageInfo imageObject = m_ImageManager.getImageFromLocal(url);
                        if(null != imageObject)
                        {
                            // An id of -1 means the image has no GL texture yet; LoadTexure
                            // receives the slot's previous id, which may be -1, and its result is
                            // stored back in the slot.
                            int id = imageObject.getTextureID();
                            if(-1 == id)
                            {
                                id = imageObject.LoadTexure(m_Textures[i]);
                                m_Textures[i] = id;
                            }
                            if(mIsDeleteTexture)
                            {
                                // Clearing the cached id forces a fresh upload next frame,
                                // matching the deletion of m_Textures at the end of this call.
                                imageObject.setTextureID(-1);
                            }

                            m_Rect.setTexture(id);
                            // Sprite size in view pixels: texture size times the face or fixed
                            // scale times the per-axis ratio.
                            m_Rect.setScale(w * needScale * needScaleX, h * needScale * needScaleY);
                            m_Rect.setRotation(0, 0, needRadius);
                            m_Rect.setPosition(x, y);

                            // Projection in view pixels, with the origin at the bottom-left
                            // corner.
                            Matrix.orthoM(this.m_DisplayProjectionMatrix,
                                    0, 0.0f, viewW,
                                    0.0f, viewH,
                                    -1.0f, 1.0f);

                            // Reads and discards any pending GL error flag before drawing.
                            GLES20.glGetError();
                            m_Rect.draw(m_TextureProgram, m_DisplayProjectionMatrix);
                        }
                        else
                        {
                            ret = -69636;
                            notifyError(-69636, "get decoded image is null by url");
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any exception from lookup, upload or drawing ends the loop with -196609.
                        ret = -196609;
                        break;
                    }
                }

                if (0 < faceuImages.size())
                {
                    // Stored even after a loop error, so it replaces the null that notifyError may
                    // just have set.
                    m_CurDrawUrl = new String[faceuImages.size()];
                    faceuImages.toArray(m_CurDrawUrl);
                }

                if (null != m_VEffectListener)
                {
                   // Fires at the last frame of each cycle: with a max frame count of 30 that is
                   // faceIndex 29, 59 and so on, and only if the index changed since the last call
                   // and the listener reports the end. A max frame count of 0 throws
                   // ArithmeticException here, which nothing in this method catches.
                   if(faceIndex != m_PreFaceUIndex && 0 == ((faceIndex + 1) % faceUInfoManager.getTextureMaxFrameCount()) &&
                           (true == m_VEffectListener.isDrawVEffectEnd()))
                   {
                       // Later drawEffect calls return 0 at once until setUseEffect(false) or
                       // setFaceUID resets the state.
                       m_IsUseEffect = false;
                       m_CurDrawUrl = null;
                       if(null != m_Textures && 0 < m_Textures.length){
                           GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
                           m_Textures = null;
                       }
                   }
                }
                m_PreFaceUIndex = faceIndex;

                // Per-frame deletion pairs with the cleared image ids above; with a shared context
                // the textures are kept across frames.
                if(mIsDeleteTexture){
                    if(null != m_Textures && 0 < m_Textures.length){
                        GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
                        m_Textures = null;
                    }
                }
                GLES20.glDisable(GLES20.GL_BLEND);
                return ret;
            } else
            {
                notifyError(-69635, "FaceU Image List Failed");
                return -69635;
            }
        }
    }

    /**
     * Only makes sure the GL program and sprite exist; it draws nothing and returns -69633 when
     * not running or when the mask is off, and 0 otherwise.
     */
    public int drawEffectMask(PointF[] facePoints, int imgWidth, int imgHeight, int viewWidth, int viewHeight, boolean setFacePoints, boolean flipH, int faceIndex)
    {
        synchronized (this)
        {
            if (m_RunState == 0 || !m_IsUseMask)
            {
                return -69633;
            }

            if (!m_IsUseMask)
            {
                return 0;
            }
            MTLog.i(TAG, "drawEffectMask: faceUIndex:" + faceIndex);

            if(null == m_TextureProgram)
            {
                m_TextureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
            }

            if(null == m_Rect)
            {
                if(null == m_RectDrawable)
                {
                    m_RectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
                }
                m_Rect = new Sprite2d(m_RectDrawable);
            }

            return 0;
        }
    }


    /**
     * Takes no lock itself; memberClear calls it with the lock held. Deleting textures needs the
     * GL context that created them to be current.
     */
    public int flush()
    {
        // release gpu render component
        m_RectDrawable = null;
        m_Rect         = null;
        if(null != m_TextureProgram)
        {
            m_TextureProgram.release();
            m_TextureProgram = null;
        }

        if(null != m_Textures && 0 < m_Textures.length){
            GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
            m_Textures = null;
        }
        return 0;
    }

    /**
     * Returns the stored array itself, so callers see the same array until the next draw replaces
     * it.
     */
    public String[] getCurDrawUrl()
    {
        synchronized (this)
        {
            return m_CurDrawUrl;
        }
    }

    /**
     * Reads the flag without taking the lock.
     */
    public boolean getUseEffect()
    {
        return m_IsUseEffect;
    }

    public boolean getUseMask()
    {
        return m_IsUseMask;
    }

    /**
     * Runs clear, then drops the projection matrix and releases the image manager.
     */
    public void release()
    {
        clear();
        m_DisplayProjectionMatrix = null;
        if(null != m_ImageManager)
        {
            m_ImageManager.release();
            m_ImageManager = null;
        }
    }

    /**
     * Not synchronized; drawEffect refuses to draw until a listener is set.
     */
    public int setDrawVEffectLitener(DrawVEffectListener listener)
    {
        m_VEffectListener = listener;
        return 0;
    }

    /**
     * Always starts from a cleared state, so a failed init leaves the run state at 0 and drawing
     * refused.
     */
    public int setFaceUID(String  faceUGiftFile)
    {
        synchronized (this)
        {
            int ret = 0;
            ret = memberClear();
            if(0 != ret)
            {
                return ret;
            }

            if(null == m_ImageManager)
            {
                m_ImageManager = new MTImageManager();
                m_ImageManager.setImageManagerListener(m_ImageListener);
            }
            if(mIsUseSharedContext)
            {
                // Once this branch runs, mIsDeleteTexture stays false for the life of this object.
                m_ImageManager.setSharedContext(EGL14.eglGetCurrentContext());
                mIsDeleteTexture = false;
            }
            m_FaceUFolder = faceUGiftFile;
            ret = m_ImageManager.initWithFaceUGiftInfo(faceUGiftFile);
            if(0 == ret)
            {
                m_RunState = 1;
            } else
            {
                MTLog.e(TAG, "set faceu ID, image manager init faled:" + ret);
            }
            return ret;
        }
    }

    /**
     * Turning the effect off clears everything through memberClear, which sets the flag back to
     * true but leaves the run state 0; turning it on changes only the flag.
     */
    public void setUseEffect(boolean use)
    {
        m_IsUseEffect = use;
        synchronized (this)
        {
            if (!m_IsUseEffect)
            {
                memberClear();
            }
        }
    }

    /**
     * Mirrors setUseEffect: false runs memberClear, which sets both flags back to true and stops
     * drawing until setFaceUID is called again.
     */
    public void setUseMask(boolean use)
    {
        m_IsUseMask = use;
        synchronized (this)
        {
            if (!m_IsUseMask)
            {
                memberClear();
            }
        }
    }
}
