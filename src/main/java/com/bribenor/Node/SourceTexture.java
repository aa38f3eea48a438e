/*
 * Leaves all texture work to the NodeUtils.TextureInterface, which creates and frees its GL
 * resources along with the surface and fills each framebuffer texture for that frame's timestamp.
 */
package com.bribenor.Node;

public class SourceTexture extends SourceSurfaceBaseSurface {
	private static final String TAG = "bribenor.Node.SourceTexture";
	
	@Override
	protected void onInitGLResource() {
		if (mTextureInterface != null) mTextureInterface.onInitGLResource();
	}
	
	@Override
	protected void onReleaseGLResource() {
		if (mTextureInterface != null) mTextureInterface.onReleaseGLResource();
		super.onReleaseGLResource();
	}
	
	@Override
	protected boolean updateFramebuffer(Framebuffers.Framebuffer framebuffer, float[] imageMatrix) {
		// Without an interface, or when it reports failure, no texture listener is told about the
		// frame.
		return mTextureInterface != null && mTextureInterface.updateTexImage(framebuffer.texture(), framebuffer.timestamp());
	}
}
