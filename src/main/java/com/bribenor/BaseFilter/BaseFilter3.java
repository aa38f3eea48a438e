/*
 * Builds on BaseFilter2 with GLES 3.0 vertex array objects: init links the program through the
 * parent, then uploads interleaved vertex data and an optional index buffer into VBOs recorded in
 * a VAO. onDraw binds the program and that VAO, runs a callback that queues matrices, binds the
 * texture and draws either indexed triangles or a four-vertex strip, then afterDraw resets state.
 * Every VAO and VBO name made is kept in fixed arrays so release can delete them all.
 */
package com.bribenor.BaseFilter;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.bribenor.BaseGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BaseFilter3 extends BaseFilter2
{

	private static final String TAG = "bribenor.BaseFilter.BaseFilter3";
	private int mTriangleCount;
	/**
	 * Each createVertexArrayObject call uses one VAO slot and one or two VBO slots, counted by
	 * mVAOSize and mVBOSize.
	 */
	private final int[] mVAOs = new int[8];
	int mVAOSize = 0;
	private final int[] mVBOs = new int[16];
	int mVBOSize = 0;
	/**
	 * The VAO that onDraw binds, set by init; 0 means none.
	 */
	private int mVAO = 0;


	public BaseFilter3() {
	}

	public BaseFilter3(String vertexString, String fragmentString) {
		super(vertexString, fragmentString);
	}

	/**
	 * Does the same reset as the end of BaseFilter2.onDraw, for draws made through the Runnable
	 * form of onDraw.
	 */
	protected void afterDraw() {
		for (BaseGLUtils.Texture texture : mTextureList) {
			bindTexture(texture, 0);
		}

		for (BaseGLUtils.Attrib attrib : mAttribList) {
			if (attrib.indx != -1) {
				GLES20.glDisableVertexAttribArray(attrib.indx);
				BaseGLUtils.checkGLError("glDisableVertexAttribArray()");
			}
		}

		GLES20.glUseProgram(0);
		BaseGLUtils.checkGLError("glUseProgram()");
	}

	/**
	 * Returns the new VAO name, or 0 if not initialized, lengths are invalid or both buffers are
	 * null. Each vertex holds vertexLen position floats followed by textureLen coordinate floats;
	 * with 2 and 2, the stride is 16 bytes and coordinates start at byte 8. Both buffers have
	 * their positions reset to 0.
	 */
	public int createVertexArrayObject(
			FloatBuffer interleaveBuffer,
			int vertexLen,
			int textureLen,
			ShortBuffer vertexIndexBuffer)
	{
		if (!mIsInitialized) {
			return 0;
		}

		int vboCount = 0;

		if (interleaveBuffer != null) {
			if (vertexLen <= 0 || textureLen < 0)
				return 0;
			vboCount++;
		}

		if (vertexIndexBuffer != null) {
			vboCount++;
		}

		if (vboCount == 0)
			return 0;

		GLES30.glGenVertexArrays(1, mVAOs, mVAOSize);
		GLES30.glBindVertexArray(mVAOs[mVAOSize]);
		mVAOSize++;

		// All needed names come from one call, starting at mVBOSize; offset counts how many get
		// used.
		GLES20.glGenBuffers(vboCount, mVBOs, mVBOSize);

		int offset = 0;

		if (interleaveBuffer != null) {
			interleaveBuffer.position(0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVBOs[mVBOSize]);
			// The byte size is the float count times 4.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, interleaveBuffer.remaining() * 4, interleaveBuffer, GLES20.GL_STATIC_DRAW);
			offset++;

			GLES20.glEnableVertexAttribArray(mPositionLocation);
			// These pointers are recorded in the bound VAO, so draws need only bind the VAO.
			GLES20.glVertexAttribPointer(mPositionLocation, vertexLen, GLES20.GL_FLOAT, false, (vertexLen+textureLen)*4, 0);

			if (textureLen > 0)
			{
				GLES20.glEnableVertexAttribArray(mTextureCoordinateLocation);
				GLES20.glVertexAttribPointer(mTextureCoordinateLocation, textureLen, GLES20.GL_FLOAT, false, (vertexLen+textureLen)*4, vertexLen*4);
			}
		}

		if (vertexIndexBuffer != null) {
			vertexIndexBuffer.position(0);
			// The element buffer binding is VAO state, so the VAO keeps these indices.
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mVBOs[mVBOSize+offset]);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, vertexIndexBuffer.remaining() * 2, vertexIndexBuffer, GLES20.GL_STATIC_DRAW);
			offset++;
		}

		mVBOSize += offset;

		// The VAO must be unbound before the element buffer; the other order would record 0 in the
		// VAO and indexed draws would lose their indices.
		GLES30.glBindVertexArray(0);
		if (interleaveBuffer != null)
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		if (vertexIndexBuffer != null)
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		return mVAOs[mVAOSize-1];
	}

	public int init(FloatBuffer interleaveBuffer,  ShortBuffer vertexIndexBuffer)
	{
		return init(interleaveBuffer, 2, 2, vertexIndexBuffer);
	}

	public int init(FloatBuffer interleaveBuffer, int vertexLen, int textureLen, ShortBuffer vertexIndexBuffer)
	{
		return init(interleaveBuffer, vertexLen, textureLen, vertexIndexBuffer, false, 0, 0);
	}

	public int init(FloatBuffer interleaveBuffer, ShortBuffer vertexIndexBuffer, int srcFactor)
	{
		return init(interleaveBuffer, 2, 2, vertexIndexBuffer, true, srcFactor, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * The parent init must come first, since the VAO needs mIsInitialized and the attribute
	 * locations. For example, 6 indices give 2 triangles; with no indices, 16 floats at 2+2 per
	 * vertex give 4 vertices.
	 */
	public int init(FloatBuffer interleaveBuffer, int vertexLen, int textureLen, ShortBuffer vertexIndexBuffer, boolean blend, int srcFactor, int dstFactor)
	{
		int ret = super.init(blend, srcFactor, dstFactor);
		if (ret != 0)
			return ret;

		mVAO = createVertexArrayObject(interleaveBuffer, vertexLen, textureLen, vertexIndexBuffer);
		if (mVAO == 0)
			return -1;

		if (vertexIndexBuffer != null) {
			vertexIndexBuffer.position(0);
			mTriangleCount = vertexIndexBuffer.remaining()/3;
		} else {
			interleaveBuffer.position(0);
			mVertexCount = interleaveBuffer.remaining()/(vertexLen+textureLen);
		}
		return 0;
	}

	@Override
	public void release()
	{
		mVAO = 0;
		mTriangleCount = 0;
		if (mVBOSize > 0)
		{
			GLES20.glDeleteBuffers(mVBOSize, mVBOs, 0);
			mVBOSize = 0;
		}
		if (mVAOSize > 0)
		{
			GLES30.glDeleteVertexArrays(mVAOSize, mVAOs, 0);
			mVAOSize = 0;
		}
		super.release();
	}

	/**
	 * Runs inside the Runnable onDraw with program and VAO bound; the queued matrices are drained
	 * by onDrawTriangles or onDrawSquare just before the draw call. Indexed triangles are drawn
	 * only when init saw an index buffer.
	 */
	public void onDraw(int texture, float[] vertexMatrix, float[] textureMatrix) {
		onDraw(() -> {
			if (vertexMatrix == null)
				setFloatMatrix4(mVertexMatrixLocation, BaseGLUtils.getIdentityMatrix());
			else
				setFloatMatrix4(mVertexMatrixLocation, vertexMatrix);
			if (textureMatrix == null)
				setFloatMatrix4(mTextureMatrixLocation, BaseGLUtils.getIdentityMatrix());
			else
				setFloatMatrix4(mTextureMatrixLocation, textureMatrix);
			bindTexture(mImageTexture, texture);
			if (mBlend) {
				onEnableBlend(mSrcFactor, mDstFactor);
			}
			if (mTriangleCount > 0)
				onDrawTriangles(mTriangleCount, 0);
			else
				onDrawSquare();
			if (mBlend) {
				onDisableBlend();
			}
		});
	}

	/**
	 * Unlike the parent, returns without clearing queued tasks when not initialized; runnable must
	 * not be null.
	 */
	public void onDraw(Runnable runnable) {
		if (!mIsInitialized) {
			return;
		}

		GLES20.glUseProgram(mProgram);
		BaseGLUtils.checkGLError("glUseProgram()");
		GLES30.glBindVertexArray(mVAO);
		BaseGLUtils.checkGLError("glBindVertexArray()");

		runnable.run();

		GLES30.glBindVertexArray(0);
		BaseGLUtils.checkGLError("glBindVertexArray()");
		afterDraw();
	}

	protected void onDrawSquare() {
		runPendingOnDrawTasks();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		BaseGLUtils.checkGLError("glDrawArrays()");
	}

	protected void onDrawTriangles(int count, int first) {
		runPendingOnDrawTasks();

		// Each triangle is 3 unsigned shorts of 2 bytes, so first 2 starts at byte 12 of the index
		// buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, count*3, GLES20.GL_UNSIGNED_SHORT, first*6);
		BaseGLUtils.checkGLError("glDrawArrays()");
	}

	protected void onEnableBlend()
	{
		// Uses GL_ONE with one-minus-source-alpha.
		onEnableBlend(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	protected void onEnableBlend(int src, int dst)
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		BaseGLUtils.checkGLError("glEnable()");
		GLES20.glBlendFunc(src, dst);
		BaseGLUtils.checkGLError("glBlendFunc()");
	}

	protected void onDisableBlend()
	{
		GLES20.glDisable(GLES20.GL_BLEND);
		BaseGLUtils.checkGLError("glDisable()");
	}
}
