package com.Pelnotec.drawer;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a full-screen quad from one texture id: an external OES texture when the shader type is 0,
 * a GL_TEXTURE_2D texture otherwise.
 */
public class DirectDrawer extends BaseDrawer {

    private int mShaderType = 0;
    private final int mProgram;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;

    // number of coordinates per vertex in this array
    private static final int COORDS_PER_VERTEX = 2;
    /**
     * Quad corners in normalized device coordinates, covering the whole viewport.
     */
    static float squareCoords[] = {
            // X, Y
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
            1.0f, 1.0f,
    };

    /**
     * Two triangles, (0,1,2) and (0,2,3), share the diagonal 0–2 and together fill the quad.
     */
    private short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

    /**
     * Bytes from one vertex to the next: 2 floats × 4 bytes = 8.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    private FloatBuffer textureVerticesBuffer;
    /**
     * Paired by index with squareCoords, so the top-left vertex (-1,1) samples (0,1) and the
     * bottom-left vertex (-1,-1) samples (0,0).
     */
    static float textureVertices[] = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };

    private int mIsFrontCameraHandle;
    private int mPositionHandle;
	private int mTextureCoordHandle;
	
    /**
     * Creates shaders and the program, so it must run on a thread with a current GL context.
     */
    public DirectDrawer(Context context, int shaderType) {

        mShaderType = shaderType;
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                squareCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(squareCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        // GL reads these bytes directly, so they must be in native order.
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        ByteBuffer bb2 = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                textureVertices.length * 4);
        bb2.order(ByteOrder.nativeOrder());

        textureVerticesBuffer = bb2.asFloatBuffer();
        textureVerticesBuffer.put(textureVertices);
        textureVerticesBuffer.position(0);

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,null);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,null);

        // create empty OpenGL ES Program
        mProgram = GLES20.glCreateProgram();

        // add the vertex shader to program
        GLES20.glAttachShader(mProgram, vertexShader);

        // add the fragment shader to program
        GLES20.glAttachShader(mProgram, fragmentShader);

        // creates OpenGL ES program executables
        GLES20.glLinkProgram(mProgram);
    }

    /**
     * Same as drawing with isFrontCamera set to false.
     */
    public void draw(int textureId) {
        draw(textureId,false);
    }
    
    /**
     * Leaves GL with blending off, no texture bound on this target and no program in use, so
     * callers cannot rely on state set before this call.
     */
    public void draw(int textureId, boolean isFrontCamera) {

        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        int textureType;
        // The target must match the sampler type declared by the shader for this shader type.
        if (mShaderType == 0) {
            textureType = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        } else {
            textureType = GLES20.GL_TEXTURE_2D;
        }

        GLES20.glBindTexture(textureType, textureId);

        // Prepare the coordinate data
        vertexBuffer.position(0);
        // Locations are looked up on every draw. A name the shader does not declare yields -1.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");

        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
        // 2 floats per vertex with an 8-byte stride, the same layout as the position data.
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2,
                GLES20.GL_FLOAT, false, 8, textureVerticesBuffer);

        // Only shader type 0 gets this uniform. glUniform1i applies to the program in use, which
        // is set above.
        if(mShaderType == 0) {
            int isFrontCameraHandle = GLES20.glGetUniformLocation(mProgram, "isFrontCamera");
            GLES20.glUniform1i(isFrontCameraHandle, isFrontCamera ? 1 : 0);

            int orientationHandle = GLES20.glGetUniformLocation(mProgram, "orientation");
        }

        // Six unsigned-short indices draw the two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glFlush();

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);

        // Reset the state changed above so later GL code starts with no texture bound and blending
        // off.
        GLES20.glBindTexture(textureType, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
    }


}
