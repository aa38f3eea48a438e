package com.welsatix.media;

import java.nio.ByteBuffer;

/**
 * One block of frame data: size bytes (from an array or a buffer), its index among the frame's
 * blocks, its row stride and its type. clone copies the bytes.
 */
public class MTBlockBuffer implements Cloneable {
    private ByteBuffer m_Data;
    private int m_Size;
    private int m_Index;
    private int m_Stride;
    private int m_Type;

    public MTBlockBuffer(byte[] data, int size, int index) {
        this(ByteBuffer.wrap(data, 0, size).slice(), size, index);
    }

    public MTBlockBuffer(ByteBuffer data, int size, int index) {
        m_Data = data;
        m_Size = size;
        m_Index = index;
    }

    public void setIndex(int index) {
        m_Index = index;
    }

    public void setStride(int stride) {
        m_Stride = stride;
    }

    public void setType(int type) {
        m_Type = type;
    }

    @Override
    public MTBlockBuffer clone() throws CloneNotSupportedException {
        MTBlockBuffer copy = (MTBlockBuffer) super.clone();
        ByteBuffer source = m_Data.duplicate();
        source.position(0);
        source.limit(Math.min(m_Size, source.capacity()));
        ByteBuffer data = ByteBuffer.allocate(source.remaining());
        data.put(source);
        data.flip();
        copy.m_Data = data;
        return copy;
    }
}
