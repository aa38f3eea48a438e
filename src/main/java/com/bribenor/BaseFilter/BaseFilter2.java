/*
 * Wraps one GLES 2.0 shader program that draws a texture as a triangle strip, with optional
 * blending. init creates and links the program through BaseGLUtils, fills the attribute, uniform
 * and sampler lists, fixes each sampler to its texture unit, then onInit looks up the standard
 * names. Uniform setters make no GL call at once: they queue Runnables on mRunOnDraw, which onDraw
 * drains after glUseProgram so the values land on this program just before drawing. After drawing,
 * onDraw unbinds the textures, disables the attribute arrays and unbinds the program; release
 * clears all state so init can run again.
 */
package com.bribenor.BaseFilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.Utils.BaseUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

public class BaseFilter2
{
	/**
	 * Passes position and texture coordinate through with no matrices.
	 */
	public static final String NO_FILTER_VERTEX_SHADER =
		"attribute vec4 position;\n"+
		"attribute vec4 inputTextureCoordinate;\n"+
		"varying vec2 textureCoordinate;\n"+
		"void main() {\n"+
		"    gl_Position = position;\n"+
		"    textureCoordinate = inputTextureCoordinate.xy;\n"+
		"}";

	/**
	 * Samples a samplerExternalOES texture; the extension directive must stay the first line of
	 * the shader.
	 */
	public final static String NO_FILTER_FRAGMENT_SHADER_OES =
		"#extension GL_OES_EGL_image_external : require\n" +
		"varying highp vec2 textureCoordinate;\n" +
		"uniform samplerExternalOES inputImageTexture;\n" +
		"void main() {\n" +
		"    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
		"}";

	public final static String NO_FILTER_FRAGMENT_SHADER_2D =
		"varying highp vec2 textureCoordinate;\n" +
		"uniform sampler2D inputImageTexture;\n" +
		"void main() {\n" +
		"    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
		"}";

	/**
	 * vertexMatrix moves the vertex and textureMatrix moves the texture coordinate, of which only
	 * xy reaches the fragment shader; the draw paths send identity when a matrix is null.
	 */
	public final static String MATRIX_VERTEX_SHADER =
		"attribute vec4 position;\n"+
		"attribute vec4 inputTextureCoordinate;\n"+
		"uniform mat4 vertexMatrix;\n"+
		"uniform mat4 textureMatrix;\n"+
		"varying vec2 textureCoordinate;\n"+
		"void main() {\n"+
		"    gl_Position = vertexMatrix * position;\n"+
		"    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n"+
		"}";

	private final static String TAG = "bribenor.BaseFilter.BaseFilter2";

	/**
	 * Set true only at the end of a successful init and false in release; while false, onDraw just
	 * drops queued tasks.
	 */
	protected boolean mIsInitialized;
	private String mVertexShader;
	private String mFragmentShader;
	/**
	 * Filled by parseAttribAndUniform during init and emptied in release, so every lookup by name
	 * fails before init.
	 */
	protected final ArrayList<BaseGLUtils.Attrib> mAttribList = new ArrayList<>();
	private final ArrayList<BaseGLUtils.Uniform> mUniformList = new ArrayList<>();
	protected final ArrayList<BaseGLUtils.Texture> mTextureList = new ArrayList<>();
	/**
	 * Zero means no program exists; init refuses to run again while it is nonzero.
	 */
	protected int mProgram;
	/**
	 * init sets 4, a quad as a strip; the buffer form of onDraw replaces it with the buffer's
	 * vertex count.
	 */
	protected int mVertexCount;
	protected int mPositionLocation;
	protected int mTextureCoordinateLocation;
	protected int mVertexMatrixLocation;
	protected int mTextureMatrixLocation;
	protected BaseGLUtils.Texture mImageTexture;
	protected boolean mBlend;
	protected int mDstFactor;
	protected int mSrcFactor;

	/**
	 * Pending GL calls, guarded by their own lock so setters can queue from another thread than
	 * the one that draws.
	 */
	private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();

	public BaseFilter2() {
		this(false);
	}

	protected void setShaderString(String vertexString, String fragmentString) {
		mVertexShader = vertexString;
		mFragmentShader = fragmentString;
	}

	/**
	 * Custom shaders should use the names onInit looks up; a missing name leaves -1 or null, and
	 * the calls that use it are skipped.
	 */
	public BaseFilter2(String vertexShader, String fragmentShader) {
		setShaderString(vertexShader, fragmentShader);
	}

	public BaseFilter2(boolean oes) {
		if (oes) {
			setShaderString(MATRIX_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER_OES);
		} else {
			setShaderString(MATRIX_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER_2D);
		}
	}

	protected void onInit() {
		mPositionLocation = getLocationOfAttrib("position");
		mTextureCoordinateLocation = getLocationOfAttrib("inputTextureCoordinate");
		mVertexMatrixLocation = getLocationOfUniform("vertexMatrix");
		mTextureMatrixLocation = getLocationOfUniform("textureMatrix");
		mImageTexture = getTextureOfUniform("inputImageTexture");
	}

	/**
	 * Returns -1 before init or for a name that is not an active attribute; callers treat -1 as
	 * "skip".
	 */
	public int getLocationOfAttrib(String name) {
		if (mProgram != 0) {
			for (BaseGLUtils.Attrib attrib : mAttribList) {
				if (attrib.name.equals(name))
					return attrib.indx;
			}
		}
		return -1;
	}

	public int getLocationOfUniform(String name) {
		if (mProgram != 0) {
			for (BaseGLUtils.Uniform uniform : mUniformList) {
				if (uniform.name.equals(name))
					return uniform.location;
			}
		}
		return -1;
	}

	/**
	 * A sampler uniform is paired with its texture entry by equal location; null if the name is
	 * missing or is not a sampler.
	 */
	public BaseGLUtils.Texture getTextureOfUniform(String name) {
		if (mProgram != 0) {
			for (BaseGLUtils.Uniform uniform : mUniformList) {
				if (uniform.name.equals(name)) {
					for (BaseGLUtils.Texture texture : mTextureList) {
						if (texture.location == uniform.location)
							return texture;
					}
					return null;
				}
			}
		}
		return null;
	}

	public int init() {
		return init(false, 0, 0);
	}

	/**
	 * Blends with destination factor one-minus-source-alpha; for example GL_ONE gives
	 * premultiplied-alpha blending.
	 */
	public int init(int srcFactor) {
		return init(true, srcFactor, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Returns 0 on success and 1, changing nothing, if a program already exists; throws if the
	 * program cannot be created or linked, leaving mProgram 0 so init can be retried.
	 */
	public int init(boolean blend, int srcFactor, int dstFactor) {
		if (mProgram != 0) {
			LogDebug.w(TAG, "init() warning! (mProgram != 0)");
			return 1;
		}

		mBlend = blend;
		mSrcFactor = srcFactor;
		mDstFactor = dstFactor;
		mVertexCount = 4;

		mProgram = GLES20.glCreateProgram();
		BaseGLUtils.checkGLError("glCreateProgram()");

		if (mProgram == 0)
			throw new RuntimeException("glCreateProgram() = 0");

		if (BaseGLUtils.linkProgram(mProgram, mVertexShader, mFragmentShader) < 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
			throw new RuntimeException(TAG+", init() error! linkProgram() error!");
		}
		BaseGLUtils.parseAttribAndUniform(mProgram, mAttribList, mUniformList, mTextureList);
		BaseGLUtils.checkGLError("BaseGLUtils.parseAttribAndUniform()");

		// glUniform acts on the bound program, so it is bound here just long enough to fix each
		// sampler to its unit; after this, bindTexture only has to pick that unit.
		if (mTextureList.size() > 0) {
			GLES20.glUseProgram(mProgram);
			BaseGLUtils.checkGLError("glUseProgram()");
			for (BaseGLUtils.Texture texture : mTextureList) {
				GLES20.glUniform1i(texture.location, texture.unit);
				BaseGLUtils.checkGLError("glUniform1i()");
			}
			GLES20.glUseProgram(0);
			BaseGLUtils.checkGLError("glUseProgram()");
		}

		// Runs after parsing, so lookups see filled lists and a nonzero program; an override
		// should call this one to keep the standard locations.
		onInit();

		mIsInitialized = true;
		return 0;
	}

	/**
	 * Tasks run first in, first out, under the lock, so a setter called mid-draw waits until the
	 * queue is empty.
	 */
	protected void runPendingOnDrawTasks() {
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.removeFirst().run();
			}
		}
	}

	protected void runOnDraw(final Runnable runnable) {
		synchronized (mRunOnDraw) {
			mRunOnDraw.addLast(runnable);
		}
	}

	/**
	 * Passing 0 as data unbinds the texture from the unit; a null texture, such as a sampler the
	 * shader lacks, does nothing.
	 */
	public static void bindTexture(BaseGLUtils.Texture texture, int data) {
		if (texture != null) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + texture.unit);
			BaseGLUtils.checkGLError("glActiveTexture()");
			GLES20.glBindTexture(texture.target, data);
			BaseGLUtils.checkGLError("glBindTexture()");
		}
	}

	public static void vertexAttribPointer(int location, int size, FloatBuffer buffer) {
		if (location != -1 && buffer != null) {
			// With no array buffer bound, the FloatBuffer is read as client memory; a VBO left
			// bound would make GL treat it as an offset into that VBO.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glEnableVertexAttribArray(location);
			BaseGLUtils.checkGLError("glEnableVertexAttribArray()");
			GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
			BaseGLUtils.checkGLError("glVertexAttribPointer()");
		}
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	public void onDraw(int texture, FloatBuffer vertexBuffer, FloatBuffer texBuffer) {
		onDraw(texture, vertexBuffer, null, texBuffer, null);
	}

	/**
	 * Null matrices become identity. The setup callback only sets pointers and queues matrix
	 * tasks; those tasks run after glUseProgram, so they apply to this program in this draw.
	 */
	public void onDraw(final int texture, final FloatBuffer vertexBuffer, final float[] vertexMatrix, final FloatBuffer texBuffer, final float[] imageMatrix) {
		onDraw(new BaseUtils.Run()
		{
			@Override
			public int run() {
				if (vertexBuffer == null)
					return -1;

				// Two floats per vertex, so a buffer of 8 remaining floats draws 4 vertices.
				setVertexCount(vertexBuffer.remaining() / 2);
				vertexAttribPointer(mPositionLocation, 2, vertexBuffer);
				vertexAttribPointer(mTextureCoordinateLocation,2, texBuffer);
				if (vertexMatrix == null)
					setFloatMatrix4(mVertexMatrixLocation, BaseGLUtils.getIdentityMatrix());
				else
					setFloatMatrix4(mVertexMatrixLocation, vertexMatrix);
				if (imageMatrix == null)
					setFloatMatrix4(mTextureMatrixLocation, BaseGLUtils.getIdentityMatrix());
				else
					setFloatMatrix4(mTextureMatrixLocation, imageMatrix);
				bindTexture(mImageTexture, texture);
				return 0;
			}
		});
	}

	/**
	 * Order: setup callback, bind program, drain queued uniforms, draw, restore state. If not
	 * initialized or the callback returns below 0, queued tasks are dropped so stale values do not
	 * reach a later draw.
	 */
	public void onDraw(BaseUtils.Run run) {
		if (!mIsInitialized) {
			synchronized (mRunOnDraw) {
				mRunOnDraw.clear();
			}
			return;
		}

		if (run != null && run.run() < 0) {
			synchronized (mRunOnDraw) {
				mRunOnDraw.clear();
			}
			return;
		}

		GLES20.glUseProgram(mProgram);
		BaseGLUtils.checkGLError("glUseProgram()");

		runPendingOnDrawTasks();

		onDrawArrays();

		// Unbinding each sampler unit and disabling the arrays keeps this filter's textures and
		// client pointers out of the next draw.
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
	 * Blending is on only around this draw call; with 4 vertices the strip forms a quad of two
	 * triangles.
	 */
	protected void onDrawArrays() {
		if (mBlend) {
			GLES20.glEnable(GLES20.GL_BLEND);
			BaseGLUtils.checkGLError("glEnable()");
			GLES20.glBlendFunc(mSrcFactor, mDstFactor);
			BaseGLUtils.checkGLError("glBlendFunc()");

		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexCount);
		BaseGLUtils.checkGLError("glDrawArrays()");
		if (mBlend) {

			GLES20.glDisable(GLES20.GL_BLEND);
			BaseGLUtils.checkGLError("glDisable()");
		}
	}

	/**
	 * location -1 is checked when the task runs, so setting a uniform the shader lacks is
	 * harmless.
	 */
	public void setInteger(final int location, final int intValue)
	{
		runOnDraw(() -> {
			if (location != -1)
			{
				GLES20.glUniform1i(location, intValue);
				BaseGLUtils.checkGLError("glUniform1i()");
			}
		});
	}

	public void setFloat(final int location, final float floatValue)
	{
		runOnDraw(() -> {
			if (location != -1)
			{
				GLES20.glUniform1f(location, floatValue);
				BaseGLUtils.checkGLError("glUniform1f()");
			}
		});
	}

	/**
	 * An array of any length other than 2 is dropped without error; setFloatVec3 and setFloatVec4
	 * follow the same rule.
	 */
	public void setFloatVec2(final int location, final float[] vec2)
	{
		runOnDraw(() -> {
			if (location != -1 && vec2 != null && vec2.length == 2)
			{
				GLES20.glUniform2fv(location, 1, vec2, 0);
				BaseGLUtils.checkGLError("glUniform2fv()");
			}
		});
	}

	public void setFloatVec3(final int location, final float[] vec3)
	{
		runOnDraw(() -> {
			if (location != -1 && vec3 != null && vec3.length == 3)
			{
				GLES20.glUniform3fv(location, 1, vec3, 0);
				BaseGLUtils.checkGLError("glUniform3fv()");
			}
		});
	}

	public void setFloatVec4(final int location, final float[] vec4)
	{
		runOnDraw(() -> {
			if (location != -1 && vec4 != null && vec4.length == 4)
			{
				GLES20.glUniform4fv(location, 1, vec4, 0);
				BaseGLUtils.checkGLError("glUniform4fv()");
			}
		});
	}

	public void setFloatMatrix4(final int location, final float[] matrix) {
		setFloatMatrix4(location, matrix,0);
	}

	/**
	 * x and y are read when the task runs, not when it is queued, so later changes to the PointF
	 * before the draw are sent.
	 */
	public void setPoint(final int location, final PointF point)
	{
		runOnDraw(() -> {
			if (location != -1 && point != null)
			{
				float[] vec2 = new float[2];
				vec2[0] = point.x;
				vec2[1] = point.y;
				GLES20.glUniform2fv(location, 1, vec2, 0);
				BaseGLUtils.checkGLError("glUniform2fv()");
			}
		});
	}

	/**
	 * Needs 16 floats from offset, for example length 32 for offset 16; the array is read at draw
	 * time, so changes before then are sent.
	 */
	public void setFloatMatrix4(final int location, final float[] matrix, final int offset)
	{
		runOnDraw(() -> {
			if (location != -1 && matrix != null && matrix.length >= offset + 16)
			{
				GLES20.glUniformMatrix4fv(location, 1, false, matrix, offset);
				BaseGLUtils.checkGLError("glUniformMatrix4fv()");
			}
		});
	}

	public void setVertexCount(int count) {
		mVertexCount = count;
	}

	/**
	 * Deleting the program needs the GL context current; mIsInitialized goes false first, so later
	 * draws stop and only drop tasks.
	 */
	public void release() {
		mIsInitialized = false;
		synchronized (mRunOnDraw) {
			mRunOnDraw.clear();
		}
		mAttribList.clear();
		mUniformList.clear();
		mTextureList.clear();
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}
}
