/*
 * Extends SurfaceTexture with attach and detach wrappers that remember which GL texture name is
 * bound and whether this object created it. attachToGLContextEx either binds a given name or
 * creates one. detachFromGLContextEx detaches and deletes the texture only when it was created
 * here, and getTextureId reports the current name.
 */
package com.welsatix.view;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.renroza.GlUtil;

@SuppressLint("NewApi")
public class MTSurfaceTexture extends SurfaceTexture  {

    private  static final String TAG = "MTSurfaceTexture";

    private int mTextureId ;
    private boolean mIsReleaseTextureId = false;

    public MTSurfaceTexture(int singleBufferMode) {
        super(singleBufferMode);
       mTextureId = singleBufferMode;

    }

    /**
     * A negative name asks for a new texture; if creation fails it returns -24577 without
     * attaching, otherwise it returns 0.
     */
    public int attachToGLContextEx(int texName) {
        if(texName < 0 ) {
            texName = GlUtil.genTextureID(0);
            if (texName < 0)
                return -24577;
            attachToGLContext(texName);
            mIsReleaseTextureId = true;
        }
        else{
            attachToGLContext(texName);
            mIsReleaseTextureId = false;
        }
        mTextureId = texName;

        return 0;
    }

    /**
     * Deletes the current name only if it is positive, then marks it with Integer.MIN_VALUE so a
     * second call does nothing.
     */
    public void deleteMember(){
        if(mTextureId >  0) {
            int ids[] = {mTextureId};
            GLES20.glDeleteTextures(1, ids, 0);
            mTextureId = Integer.MIN_VALUE;
        }
    }

    /**
     * Detaches first, then frees the texture only if attachToGLContextEx created it; a
     * caller-supplied name is left for the caller to delete.
     */
    public int detachFromGLContextEx() {
        detachFromGLContext();

        if(mIsReleaseTextureId) {
            deleteMember();
        }
        mTextureId = Integer.MIN_VALUE;
        return 0;
    }

    public int getTextureId(){
        return mTextureId;
    }
}
