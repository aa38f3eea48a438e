/*
 * Keeps a time-ordered list of offscreen RGBA framebuffers for camera frames, with the newest
 * frame last. getNewFramebuffer takes a frame's image buffer and either recycles an older
 * unreferenced entry of matching size or creates a new one. It stamps the entry with the frame's
 * metadata and appends it, while getRenderingFramebuffer returns the entry RENDER_DELAY places
 * before the newest. Callers hold entries through the reference counters to keep them from being
 * recycled. Creation and release issue GL calls, so they need the creating GL context to be
 * current.
 */
package com.bribenor.Node;

import android.opengl.GLES20;

import com.bribenor.BaseGLUtils;
import com.bribenor.Utils.BaseUtils;

import java.util.ArrayList;

public class Framebuffers {
	// 末尾为最近一帧, 其前一帧为绘制帧, 未被引用的帧可复用
	private final ArrayList<Framebuffer> framebuffers = new ArrayList<Framebuffer>();
	private final int RENDER_DELAY = 1; // 数值为绘制帧数据在数组中索引的偏移
	 
	public static class Framebuffer {
		/**
		 * Entries with a count of 0 or less may be recycled by getNewFramebuffer.
		 */
		private int references = 0;
		
		private long timestamp;
		private int cameraId, senserOrientation, displayRotation;
		
		private int[] textures;
		private int[] framebuffers;
		
		private int width, height;

		private Framebuffer() {
		}

		public long timestamp() {
			return timestamp;
		}

		public int cameraId() {
			return cameraId;
		}

		public int senserOrientation() {
			return senserOrientation;
		}

		public int displayRotation() {
			return displayRotation;
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		public int framebuffer() {
			// Returns 0 after releaseFramebuffer has deleted the objects.
			return framebuffers == null ? 0 : framebuffers[0];
		}

		public int texture() {
			return textures == null ? 0 : textures[0];
		}
		
		public void increaseRenferences() {
			++references;
		}
		
		public void decreaseRenferences() {
			--references;
		}
	}

	private Framebuffer newFramebuffer(int width, int height) {
		Framebuffer framebuffer = new Framebuffer();
		framebuffer.width = width;
		framebuffer.height = height;

		framebuffer.textures = new int[1];
		GLES20.glGenTextures(1, framebuffer.textures, 0);
		BaseGLUtils.checkGLError("glGenTextures()");

		framebuffer.framebuffers = new int[1];
		GLES20.glGenFramebuffers(1, framebuffer.framebuffers, 0);
		BaseGLUtils.checkGLError("glGenFramebuffers()");

		// The caller's binding is saved so it can be restored on both the success and failure
		// paths.
		final int[] oldFramebuffer = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFramebuffer, 0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		BaseGLUtils.checkGLError("glActiveTexture()");

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebuffer.textures[0]);
		BaseGLUtils.checkGLError("glBindTexture()");

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		BaseGLUtils.checkGLError("glTexParameteri()");
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		BaseGLUtils.checkGLError("glTexParameteri()");
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		BaseGLUtils.checkGLError("glTexParameteri()");
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		BaseGLUtils.checkGLError("glTexParameteri()");

		// Allocates storage at the given size with no pixel data.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width,
				height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		BaseGLUtils.checkGLError("glTexImage2D()");

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,	framebuffer.framebuffers[0]);
		BaseGLUtils.checkGLError("glBindFramebuffer()");

		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
			GLES20.GL_TEXTURE_2D, framebuffer.textures[0], 0);
		BaseGLUtils.checkGLError("glFramebufferTexture2D()");
		
		final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		BaseGLUtils.checkGLError("glCheckFramebufferStatus()");
		// An incomplete framebuffer is deleted and reported by an exception, after the old binding
		// is restored.
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFramebuffer[0]);
			releaseFramebuffer(framebuffer);
			throw new RuntimeException("glCheckFramebufferStatus, status: " + status);
		}

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFramebuffer[0]);
		BaseGLUtils.checkGLError("glBindFramebuffer(0)");
		
		return framebuffer;
	}

	private void releaseFramebuffer(Framebuffer framebuffer) {
		if (framebuffer != null) {
			if (framebuffer.framebuffers != null) {
				GLES20.glDeleteFramebuffers(1, framebuffer.framebuffers, 0);
				BaseGLUtils.checkGLError("glDeleteFramebuffers()");
				
				// Nulling the array makes a repeat release skip the delete and makes framebuffer()
				// return 0.
				framebuffer.framebuffers = null;
			}

			if (framebuffer.textures != null) {
				GLES20.glDeleteTextures(1, framebuffer.textures, 0);
				BaseGLUtils.checkGLError("glDeleteTextures()");
				
				framebuffer.textures = null;
			}
			
			framebuffer.width = framebuffer.height = 0;
			framebuffer.references = 0;
		}
	}
	
	protected Framebuffer getNewFramebuffer(BaseUtils.ImageBuffer imageBuffer) {

		if (imageBuffer == null)
			return null;
		
		int desFramebufferWidth, desFramebufferHeight;
		// Rotations of 90, 270 or any unlisted value swap width and height; for example, a
		// 1280x720 image at 90 yields a 720x1280 framebuffer.
		switch(BaseUtils.getCameraDisplayOrientation(imageBuffer)) {
		case 0:
		case 180:
			desFramebufferWidth = imageBuffer.imageWidth;
			desFramebufferHeight = imageBuffer.imageHeight;
			break;
			
		case 90:
		case 270:
		default:
			desFramebufferWidth = imageBuffer.imageHeight;
			desFramebufferHeight = imageBuffer.imageWidth;
			break;
		}

		if (desFramebufferWidth <= 0 || desFramebufferHeight <= 0)
			return null;

		Framebuffer newFramebuffer = null;

		// Only the newest entry is excluded from the scan. With entries [A, B, C], A and then B
		// are checked, and reusing A leaves [B, C, A].
		for (int i = 0; i < framebuffers.size() - RENDER_DELAY; ++i) {
			if (framebuffers.get(i).references <= 0) {
				newFramebuffer = framebuffers.remove(i);
				newFramebuffer.references = 0;
				break;
			}
		}

		// A recycled entry of the wrong size is deleted and replaced by a fresh one.
		if (newFramebuffer != null && (newFramebuffer.width != desFramebufferWidth || newFramebuffer.height != desFramebufferHeight)) {
			releaseFramebuffer(newFramebuffer);
			newFramebuffer = null;
		}
		if (newFramebuffer == null)
			newFramebuffer = newFramebuffer(desFramebufferWidth, desFramebufferHeight);

		newFramebuffer.timestamp = imageBuffer.timestamp;
		newFramebuffer.cameraId = imageBuffer.cameraId;
		newFramebuffer.senserOrientation = imageBuffer.senserOrientation;
		newFramebuffer.displayRotation = imageBuffer.displayRotation;

		framebuffers.add(newFramebuffer);
		
		return newFramebuffer;
	}

	protected Framebuffer getRenderingFramebuffer() {
		// With three entries the index is 3 - 1 - 1 = 1, the entry just before the newest; fewer
		// than two entries give null.
		final int index = framebuffers.size() - RENDER_DELAY - 1;
		return index >= 0 ? framebuffers.get(index) : null;
	}
	
	protected void release() {
		for (Framebuffer framebuffer : framebuffers) {
			releaseFramebuffer(framebuffer);
		}
		// Emptying the list after the deletes makes later calls start from a fresh pool.
		framebuffers.clear();
	}
}
