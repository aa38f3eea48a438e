/*
 * Describes a video stream on top of MTMediaInfo: display size, area, aspect ratio, frame rate,
 * pixel format, scale mode, bitrate and keyframe interval. The no-argument constructor fills fixed
 * defaults through setDefaultInfo, and the MediaFormat constructor starts from those defaults and
 * then overwrites them from the format's keys. copyTo writes every field into another instance,
 * cloning the area and the two rationals, and it backs both deepClone and MTVideoFrame.copy; clone
 * stays shallow. equals compares the same fields except m_Format.
 */
package com.welsatix.media;

import android.annotation.SuppressLint;
import android.media.MediaFormat;

import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTRational;

@SuppressWarnings({"all"})
@SuppressLint("NewApi")
public class MTVideoInfo extends MTMediaInfo implements Cloneable {

    private static final String TAG = "MTVideoInfo";
    public int m_PixelFormat;      //< Pixel format
    public int m_ScaleMode; //AH_ScaleMode
    public int m_Width; //< The display width
    public int m_Height; //<The display height
    public MTArea m_Area;

    public MTRational m_AspectRatio; //set by user
    // Numerator over denominator; when built from a MediaFormat it is fps times 1000 over 1000.
    public MTRational m_FrameRate;
    public int m_Bitrate ;    //< Bit rate
    // Holds a BITRATE_TYPE_* value, not a MediaCodecInfo mode.
    public int m_BitrateMode;
    public int m_IFrameInterval; // set by user

    public MTVideoInfo(){
        setDefaultInfo();
    }

    /**
     * 深拷贝
     * @return  MTVideoInfo
     */
    protected MTVideoInfo deepClone() throws CloneNotSupportedException {
        // Built with the defaults, then every field is overwritten by copyTo; returns null if one
        // of the clones inside copyTo fails.
        MTVideoInfo newObject = new MTVideoInfo();
        int ret = copyTo(newObject);
        if(ret != 0) {
            newObject = null;
        }

        return newObject;
    }

    /* *
     * 重写父类clone
     * @return
     */
    @Override
    public MTVideoInfo clone() throws CloneNotSupportedException {
        // Object.clone copy: m_Area, m_AspectRatio, m_FrameRate and m_Format are shared with the
        // original.
        Object object = super.clone();
        return (MTVideoInfo) object;
    }

    /**
     * 判断两个对象是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof MTVideoInfo) {
            MTVideoInfo temp = (MTVideoInfo)obj;
            // Area, aspect ratio and frame rate are compared by calling equals on the other
            // object's fields, so a null field there throws NullPointerException; m_Format takes
            // no part.
            return m_MediaType == temp.m_MediaType &&
                    m_Id == temp.m_Id &&
                    m_Type == temp.m_Type &&
                    m_Profile == temp.m_Profile &&
                    m_Width == temp.m_Width &&
                    m_Level == temp.m_Level &&
                    m_Height == temp.m_Height &&
                    temp.m_Area.equals(m_Area) &&
                    temp.m_AspectRatio.equals(m_AspectRatio) &&
                    temp.m_FrameRate.equals(m_FrameRate) &&
                    m_PixelFormat == temp.m_PixelFormat &&
                    m_ScaleMode == temp.m_ScaleMode &&
                    m_Bitrate == temp.m_Bitrate &&
                    m_BitrateMode == temp.m_BitrateMode &&
                    m_PTS == temp.m_PTS &&
                    m_DTS == temp.m_DTS &&
                    m_Duration == temp.m_Duration &&
                    m_IFrameInterval == temp.m_IFrameInterval;
        } else {
            return false;
        }
    }

    /***
     * 设置默认信息
     */
    public void setDefaultInfo()
    {
        m_MediaType      = MEDIA_TYPE_VIDEO;             // Ah media type
        m_Id              = 0               ;             // spesific id

        m_Type         = VIDEO_FMT_AVC         ;
        m_Profile        = Integer.MIN_VALUE ;
        m_Level            = 512; // AVC level 3.1

        m_Width = 1280;
        m_Height = 720;
        // The area covers the whole default frame, from 0,0 to 1280x720.
        m_Area = new MTArea(0,0, m_Width, m_Height);
        m_AspectRatio = new MTRational(1,1);
        m_FrameRate = new MTRational(15, 1);
        m_PixelFormat     = 17;      //< NV21
        m_ScaleMode       = 0       ; //AH_ScaleMode
        // 2000*1024 gives 2,048,000.
        m_Bitrate = 2000*1024;    //< Bit rate
        m_BitrateMode     = BITRATE_TYPE_VBR;
        m_PTS = 0;               // Presentation TimeStamp
        m_DTS = 0;              // Decompression TimeStamp
        m_Duration = 0;           ///< 0 if unknown
        m_IFrameInterval = 1;
    }

    /**
     * 获取视频信息
     * @return
     */
    @Override
    public String toString() {
        // MTMediaInfo has no toString of its own, so this yields Object's class-name-and-hash
        // form.
        return super.toString();
    }

    // API for Android
    public MTVideoInfo(MediaFormat fmt){
        setDefaultInfo();
        // Every key read below must be present in fmt: a missing mime gives null, which fails in
        // the String switch, and getInteger or getFloat throw on a missing key. m_Level is not
        // read and keeps the default 512.
        m_Type         = CodecType2VideoFormat(fmt.getString(MediaFormat.KEY_MIME));
        m_Profile = fmt.getInteger(MediaFormat.KEY_PROFILE);

        m_Width = fmt.getInteger(MediaFormat.KEY_WIDTH);
        m_Height = fmt.getInteger(MediaFormat.KEY_HEIGHT);
        m_Area = new MTArea(0,0, m_Width, m_Height);
        // The float rate is scaled and truncated to an int numerator over a literal 1000 that
        // matches FRAME_RATE_SCALE, so 30.0 becomes 30000/1000; changing one without the other
        // changes the stored rate.
        m_FrameRate = new MTRational((int)(fmt.getFloat(MediaFormat.KEY_FRAME_RATE)*FRAME_RATE_SCALE),1000);
        m_Bitrate = fmt.getInteger(MediaFormat.KEY_BIT_RATE);    //< Bit rate
        // KEY_BITRATE_MODE holds a MediaCodecInfo mode and is converted to this class's
        // BITRATE_TYPE_* numbering.
        m_BitrateMode     = BitrateMode2Type(fmt.getInteger(MediaFormat.KEY_BITRATE_MODE));
        m_IFrameInterval = fmt.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
        m_PixelFormat     = fmt.getInteger(MediaFormat.KEY_COLOR_FORMAT);      //< Pixel format

        m_Format = fmt;
    }

    public int ImageFormatToPixelFormat(int fmt){
        return 0;
    }

    public String toJson()
    {
        return null;
    }

    public int copyTo(Object other) {
        if(other == null) {
            return -19;
        }

        // A target that isn't an MTVideoInfo throws ClassCastException here rather than returning
        // an error code.
        MTVideoInfo videoinfo = (MTVideoInfo)other;
        try {
            videoinfo.m_MediaType       = m_MediaType       ; // Ah media type
            videoinfo.m_Id              = m_Id              ; // spesific id
            videoinfo.m_Type            = m_Type;
            videoinfo.m_Profile         = m_Profile;
            videoinfo.m_Level           = m_Level;
            videoinfo.m_Width           = m_Width;
            videoinfo.m_Height          = m_Height;
            // These three clones are what can throw CloneNotSupportedException, and fields
            // assigned before a failure stay written to the target; m_Format below is shared, not
            // cloned.
            videoinfo.m_Area            = m_Area.clone();
            videoinfo.m_AspectRatio     = m_AspectRatio.clone();
            videoinfo.m_FrameRate       = m_FrameRate.clone();
            videoinfo.m_PixelFormat     = m_PixelFormat;      //< Pixel format
            videoinfo.m_ScaleMode       = m_ScaleMode       ; //AH_ScaleMode
            videoinfo.m_Bitrate         = m_Bitrate         ;    //< Bit rate
            videoinfo.m_BitrateMode     = m_BitrateMode     ;
            videoinfo.m_PTS             = m_PTS             ;               // Presentation TimeStamp
            videoinfo.m_DTS             = m_DTS             ;              // Decompression TimeStamp
            videoinfo.m_Duration        = m_Duration        ;
            videoinfo.m_Format          = m_Format          ;
            videoinfo.m_IFrameInterval  = m_IFrameInterval  ;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return -18;
        }

        return 0;
    }

}
