/*
 * Represents one video frame: the inherited MTVideoInfo description plus a list of MTBlockBuffer
 * planes, an optional list of extra-data blocks, a frame index, a rotation and a mirror flag. The
 * data constructors wrap what they are given in one block and append it through
 * initWithBlockBuffer, which numbers each block by its list position. copy and deepClone run
 * MTVideoInfo.copyTo first and then clone every plane and extra block into the target, while clone
 * shares the lists. After release the plane list is null, so getVideoPlane and getVideoPlaneNum
 * must not be called again.
 */
package com.welsatix.media;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class MTVideoFrame extends MTVideoInfo implements Cloneable{
    private static final String TAG = "MTVideoFrame";
    /** @brief 视频帧的最大planes数量 */
    public static final int PLANES_MAX = 4;
    /** @brief 视频帧的默认plane index */
    public static final int PLANES_DEFAULT =0;

    /**
     * Null in the data constructors until initWithBlockBuffer creates it; only the no-argument
     * constructor allocates it up front.
     */
    private ArrayList<MTBlockBuffer> m_BlockArray = null;
    /**
     * Created lazily by putExtraData and stays null for frames without extra data; clear does not
     * empty it.
     */
    private ArrayList<MTBlockBuffer> m_ExtraDataArray = null;
    public int m_Index = 0             ;
    public int m_Rotation = 0          ;
    public boolean m_IsMirror = false     ;

    public MTVideoFrame()
    {
        m_BlockArray = new ArrayList<>();
    }

    /**
     * 构造函数
     * @param pBlock 数据帧
     * @param nWidth 帧宽(如果和info的不同可能产生意料之外的行为)
     * @param nHeight 帧高(如果和info的不同可能产生意料之外的行为)
     */
    public MTVideoFrame(MTBlockBuffer pBlock, int nWidth, int nHeight)
    {
        // nWidth and nHeight are not stored, so m_Width and m_Height keep the 1280x720 set by the
        // MTVideoInfo constructor; the block is kept by reference.
        initWithBlockBuffer(pBlock);
    }
    /**
     * 构造函数
     * @param pData 数据帧
     * @param nWidth 帧宽(如果和info的不同可能产生意料之外的行为)
     * @param nHeight 帧高(如果和info的不同可能产生意料之外的行为)
     * @param nStride 行字节数
     */
    public MTVideoFrame(byte[] pData, int nWidth, int nHeight, int nStride)
    {
        // The whole array becomes one plane, and a null array throws NullPointerException at
        // pData.length.
        MTBlockBuffer block = new MTBlockBuffer(pData, pData.length, 0);
        block.setStride(nStride);
        initWithBlockBuffer(block);
    }
    /**
     * 构造函数
     * @param pData 数据帧
     * @param nWidth 帧宽(如果和info的不同可能产生意料之外的行为)
     * @param nHeight 帧高(如果和info的不同可能产生意料之外的行为)
     * @param nStride 行字节数
     */
    public MTVideoFrame(ByteBuffer pData, int nWidth, int nHeight, int nStride)
    {
        // limit() is used as the data size and m_Index is still 0 here; initWithBlockBuffer then
        // replaces the block's index with its list position.
        MTBlockBuffer block = new MTBlockBuffer(pData, pData.limit(), m_Index);
        block.setStride(nStride);
        initWithBlockBuffer(block);
    }

    /**
     * 深拷贝
     * @return
     */
    @Override
    public MTVideoFrame deepClone() throws CloneNotSupportedException {
        // The no-argument constructor supplies default info and an empty plane list that copy
        // appends to; if copy fails, for example because a block clone throws, null is returned
        // instead of a partial frame.
        MTVideoFrame newObject = new MTVideoFrame();
        int ret = copy(newObject);
        if(ret != 0) {
            newObject = null;
        }
        return newObject;
    }

    /**
     * 浅拷贝
     * @return  MTVideoFrame
     */
    @Override
    public MTVideoFrame clone() throws CloneNotSupportedException {
        // Shallow: the copy shares m_BlockArray, m_ExtraDataArray and every other object field
        // with this frame, so changes to a plane show in both.
        Object object = super.clone();
        return (MTVideoFrame) object;
    }



    /**
     * 初始化内置的MTBlockBuffer对象
     * @param pBlock MTBlockBuffer
     * @return 0：成功
     */
    private int initWithBlockBuffer(MTBlockBuffer pBlock)
    {
        if(m_BlockArray == null)
        {
            m_BlockArray = new ArrayList<>();
        }
        // The index is the list size before adding, so the first block gets 0 and the second 1;
        // any index the caller set is replaced.
        pBlock.setIndex(m_BlockArray.size());
        m_BlockArray.add(pBlock);
        return 0;
    }

    /**
     * 清除buff
     */
    public void clear()
    {
        // Empties the plane list but keeps it allocated, and leaves extra data in place.
        if(m_BlockArray != null)
        {
            m_BlockArray.clear();
        }
        m_Index = 0;
    }

    /**
     * 释放对象
     */
    public void release()
    {
        clear();
        m_BlockArray = null;
    }

    /**
     *	设置帧序号
     * @param nIndex 序号
     */
    public void setIndex(int nIndex)
    {
        m_Index = nIndex;
    }

    /**
     * 获取帧序号
     * @return 序号
     */
    public int getIndex(){
        return m_Index;
    }

    /**
     * 获取视频图像信息
     * @return MTVideoInfo
     */
    public MTVideoInfo getVideoInfo()
    {
        return this;

    }

    /**
     * 获取视频块
     * @param nIndex 视频块序号
     * @return MTBlockBuffer
     */
    public MTBlockBuffer getVideoPlane(int nIndex)
    {
        // Only the upper bound is checked: an index past the end returns null, while a negative
        // one reaches ArrayList.get and throws.
        if(nIndex >= m_BlockArray.size()) {
            return null;
        }
        return m_BlockArray.get(nIndex);
    }

    /**
     * 获取视频块个数
     * @return 视频块个数数量
     */
    public int getVideoPlaneNum(){
        return m_BlockArray.size();
    }

    /**
     * 拷贝到另一个视频帧
     * @param other VideoFrame
     * @return 0：成功
     */
    public int copy(Object other){
        if(other == null) {
            return -19;
        }
        // Copies the inherited info fields first; a target that is an MTVideoInfo but not an
        // MTVideoFrame passes copyTo and then fails the cast below with ClassCastException.
        int iReturn = super.copyTo(other);
        if(iReturn != 0) {
            return iReturn;
        }

        MTVideoFrame videoinfo = (MTVideoFrame)other;

        videoinfo.m_Index = this.m_Index;
        videoinfo.m_Duration = this.m_Duration;
        videoinfo.m_Rotation = this.m_Rotation;
        videoinfo.m_IsMirror = this.m_IsMirror;

        try {
            if(m_BlockArray != null) {
                for(int i = 0; i < m_BlockArray.size(); i++) {
                    // Clones are appended to the target's existing lists, so copying into a frame
                    // that already has planes leaves those first; if a clone throws, the blocks
                    // appended so far stay and -18 is returned.
                    videoinfo.initWithBlockBuffer(m_BlockArray.get(i).clone());
                }
            }

            if(m_ExtraDataArray != null) {
                for(int i = 0; i < m_ExtraDataArray.size(); i++) {
                    videoinfo.putExtraData(m_ExtraDataArray.get(i).clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return -18;
        }

        return iReturn;
    }

    /**
     * 获取DTS
     * @return 时间戳
     */
    public long getDTS()
    {
        return m_DTS;
    }

    /**
     * 获取是否为镜像
     * @return 是否为镜像
     */
    public boolean getIsMirror(){
        return m_IsMirror;
    }

    /**
     * 获取PTS
     * @return 时间戳
     */
    public long getPTS()
    {
        return m_PTS;
    }

    /**
     * 获取旋转值
     * @return 旋转值
     */
    public int getRotation()
    {
        return m_Rotation;
    }

    /**
     * 添加扩展数据
     * @param pBlock 扩展数据结构
     * @return 0：成功
     */
    public int putExtraData(MTBlockBuffer pBlock)
    {
        if(null == m_ExtraDataArray) {
            m_ExtraDataArray = new ArrayList<>();
        }

        m_ExtraDataArray.add(pBlock);
        return 0;
    }

    /**
     * 添加扩展数据
     * @param pBlock 扩展数据结构
     * @return 0：成功
     */
    public int putExtraData(byte[] pBlock, int nType)
    {
        if(null == m_ExtraDataArray) {
            m_ExtraDataArray = new ArrayList<>();
        }
        // A byte-array extra block is numbered by its position, so the third one added gets index
        // 2; putExtraData(MTBlockBuffer) does not change the block's index.
        MTBlockBuffer buffer = new MTBlockBuffer(pBlock, pBlock.length, m_ExtraDataArray.size());
        buffer.setType(nType);
        m_ExtraDataArray.add(buffer);
        return 0;
    }

    /**
     * 设置DTS
     * @param nDTS 时间戳
     */
    public void setDTS(long nDTS)
    {
        this.m_DTS = nDTS;
    }

    /**
     * 设置是否为镜像
     * @param nIsMirror 是否为镜像
     */
    public void setIsMirror(boolean nIsMirror){
        m_IsMirror = nIsMirror;
    }

    /**
     * 设置PTS
     * @param nPTS 时间戳
     */
    public void setPTS(long nPTS)
    {
        this.m_PTS = nPTS;
    }

    /**
     * 设置旋转值
     * @param nRotation 旋转值
     */
    public void setRotation(int nRotation)
    {
        this.m_Rotation = nRotation;
    }
}
