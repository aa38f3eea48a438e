package com.bribenor;

/**
 * A 3D model in GL buffer objects: buffers[0] holds the vertices (x, y, z, r, g, b, a as floats),
 * buffers[1] the triangle indices (unsigned shorts); getVertexCount() is the number of indices.
 */
public class BaseModel {
    private final int[] mBuffers;
    private final int mVertexCount;

    public BaseModel(int vertexBuffer, int indexBuffer, int indexCount) {
        mBuffers = new int[]{vertexBuffer, indexBuffer};
        mVertexCount = indexCount;
    }

    public int[] getBuffers() {
        return mBuffers;
    }

    public int getVertexCount() {
        return mVertexCount;
    }
}
