/*
 * Holds the numeric and MIME-string codes a media pipeline uses for stream kind, frame kind,
 * bitrate mode and video or audio codec. It also holds per-stream fields (kind, codec code,
 * profile, level, timestamps, duration, Android MediaFormat) that subclasses such as MTVideoInfo
 * fill in. Static helpers translate the class's integer codec codes to and from MediaFormat MIME
 * strings, and its bitrate types to and from the MediaCodecInfo encoder bitrate modes. Each
 * translation starts from a default and overwrites it only on a match, so unknown input yields a
 * fallback value instead of an error.
 */
package com.welsatix.media;

import static android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
import static android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
import static android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;

import android.media.MediaFormat;

@SuppressWarnings({"all"})
public class MTMediaInfo {

    private static final String TAG = "MTMediaInfo";
    public final static int PIX_FMT_NONE  = 0   ;// < Invalid pixel fmt
    public final static int MEDIA_TYPE_NONE              =0;
    public final static int MEDIA_TYPE_VIDEO             =1;
    public final static int MEDIA_TYPE_AUDIO             =2;
    public final static int MEDIA_TYPE_SUBTITLE          =3;

    // Values 1 to 3 are exclusive frame kinds held in the low byte, while Ref and Key are the
    // single bits 8 and 9, so they can be OR-ed onto a kind: MEDIA_FRAME_I | MEDIA_FRAME_Key is
    // 0x201, and masking that with 0xFF gives back 1.
    public final static int MEDIA_FRAME_NONE=0;     ///< There is no type defined.
    public final static int MEDIA_FRAME_I   =1;     //< Intra
    public final static int MEDIA_FRAME_P  = 2;     //< Predicted
    public final static int MEDIA_FRAME_B   =3;     //< Bi-dir predicted
    public final static int MEDIA_FRAME_Ref=0x100;  // 1 << 8,
    public final static int MEDIA_FRAME_Key=0x0200; // 1 << 9

    // Bitrate types use this class's own numbering and are not the MediaCodecInfo BITRATE_MODE_*
    // values, so convert with BitrateType2Mode before handing one to an encoder.
    public final static int BITRATE_TYPE_NONE=0;
    public final static int BITRATE_TYPE_CQ=1;
    public final static int BITRATE_TYPE_VBR=2;
    public final static int BITRATE_TYPE_CBR=3;

    // All three extra-data codes are 0, so a comparison against any one of them also matches the
    // other two.
    public final static int EXTRA_DATA_NONE = 0;
    public final static int EXTRA_DATA_AVC = EXTRA_DATA_NONE;
    public final static int EXTRA_DATA_AAC = EXTRA_DATA_NONE;

    // Multiplier that turns a float frame rate into an integer numerator over 1000, as
    // MTVideoInfo(MediaFormat) does: 30.0 fps becomes 30000/1000.
    public final static int FRAME_RATE_SCALE = 1000;

    public final static int VIDEO_FMT_NONE      = 0;
    public final static int VIDEO_FMT_VP8       = 1;              ///< vp8
    public final static int VIDEO_FMT_VP9       = 2;              ///< vp9
    public final static int VIDEO_FMT_AVC       = 3;              ///< H.264
    public final static int VIDEO_FMT_HEVC      = 4;              ///< H.265
    public final static int VIDEO_FMT_MPEG4     = 5;              ///< MPEG-4部分2
    public final static int VIDEO_FMT_H263      = 6;              ///< h.263
    public final static int VIDEO_FMT_MPEG2     = 7;              ///< MPEG-2
    public final static int VIDEO_FMT_RAW       = 8;              ///< NV21 NV12 YV12

    // The NONE and RAW strings are defined here rather than taken from MediaFormat;
    // VCODEC_TYPE_RAW is the string both video mapping methods pair with VIDEO_FMT_RAW.
    public final static String VCODEC_TYPE_NONE      = "video/none";
    public final static String VCODEC_TYPE_VP8       = MediaFormat.MIMETYPE_VIDEO_VP8; ///< vp8
    public final static String VCODEC_TYPE_VP9       = MediaFormat.MIMETYPE_VIDEO_VP9; ///< vp9
    public final static String VCODEC_TYPE_AVC       = MediaFormat.MIMETYPE_VIDEO_AVC;  ///< H.264
    public final static String VCODEC_TYPE_HEVC      = MediaFormat.MIMETYPE_VIDEO_HEVC;    ///< H.265
    public final static String VCODEC_TYPE_MPEG4     = MediaFormat.MIMETYPE_VIDEO_MPEG4;   ///< MPEG-4部分2
    public final static String VCODEC_TYPE_H263      = MediaFormat.MIMETYPE_VIDEO_H263;   ///< h.263
    public final static String VCODEC_TYPE_MPEG2     = MediaFormat.MIMETYPE_VIDEO_MPEG2;   ///< MPEG-2
    public final static String VCODEC_TYPE_RAW       = "video/raw";///< NV21 NV12 YV12

    public final static int AUDIO_FMT_NONE      = 0;
    public final static int AUDIO_FMT_AMR       = 1;              ///< amr-nb
    public final static int AUDIO_FMT_AMRWB     = 2;              ///< amr-wb
    public final static int AUDIO_FMT_MPEG      = 3;              ///< MPEG-1 Layer 3
    public final static int AUDIO_FMT_AAC       = 4;            ///< AAC (Advanced Audio Codec)
    public final static int AUDIO_FMT_QCELP     = 5;
    public final static int AUDIO_FMT_VORBIS    = 6;           ///< Vorbis
    public final static int AUDIO_FMT_OPUS      = 7;           ///< OPUS
    public final static int AUDIO_FMT_G711ALAW  = 8;       ///< G.711 PCM (A-LAW)
    public final static int AUDIO_FMT_G711MLAW  = 9;       ///< G.711 PCM (U-LAW)
    public final static int AUDIO_FMT_RAW       = 10;            ///< any pcm audio
    public final static int AUDIO_FMT_FLAC      = 11;
    public final static int AUDIO_FMT_MSGSM     = 12;
    public final static int AUDIO_FMT_AC3       = 13;              ///< Dolby AC-3
    public final static int AUDIO_FMT_EAC3      = 14;              ///< Dolby E-AC-3

    // ACODEC_TYPE_NONE and ACODEC_TYPE_MSGSM are the only locally defined audio strings, and
    // QCELP, OPUS, RAW, FLAC, MSGSM, AC3 and EAC3 have no case in the audio mapping methods below.
    public final static String ACODEC_TYPE_NONE      = "audio/none";
    public final static String ACODEC_TYPE_AMR       = MediaFormat.MIMETYPE_AUDIO_AMR_NB;///< amr-nb
    public final static String ACODEC_TYPE_AMRWB     = MediaFormat.MIMETYPE_AUDIO_AMR_WB;///< amr-wb
    public final static String ACODEC_TYPE_MPEG      = MediaFormat.MIMETYPE_AUDIO_MPEG;///< MPEG-1 Layer 3
    public final static String ACODEC_TYPE_AAC       = MediaFormat.MIMETYPE_AUDIO_AAC;       ///< AAC (Advanced Audio Codec)
    public final static String ACODEC_TYPE_QCELP     = MediaFormat.MIMETYPE_AUDIO_QCELP;
    public final static String ACODEC_TYPE_VORBIS    = MediaFormat.MIMETYPE_AUDIO_VORBIS;      ///< Vorbis
    public final static String ACODEC_TYPE_OPUS      = MediaFormat.MIMETYPE_AUDIO_OPUS;        ///< OPUS
    public final static String ACODEC_TYPE_G711ALAW  = MediaFormat.MIMETYPE_AUDIO_G711_ALAW;    ///< G.711 PCM (A-LAW)
    public final static String ACODEC_TYPE_G711MLAW  = MediaFormat.MIMETYPE_AUDIO_G711_MLAW;           ///< G.711 PCM (U-LAW)
    public final static String ACODEC_TYPE_RAW       = MediaFormat.MIMETYPE_AUDIO_RAW;        ///< any pcm audio
    public final static String ACODEC_TYPE_FLAC      = MediaFormat.MIMETYPE_AUDIO_FLAC;
    public final static String ACODEC_TYPE_MSGSM     = "audio/gsm";
    public final static String ACODEC_TYPE_AC3       = MediaFormat.MIMETYPE_AUDIO_AC3;          ///< Dolby AC-3
    public final static String ACODEC_TYPE_EAC3      = MediaFormat.MIMETYPE_AUDIO_EAC3;         ///< Dolby E-AC-3

    public int m_MediaType       ; // Ah media type
    public int m_Id              ; // spesific id
    public int m_Type ;     // codec format, VIDEO_FMT_* / AUDIO_FMT_*
    public int m_Profile;
    public int m_Level  ;
    public long m_PTS               ; // Presentation TimeStamp
    public long m_DTS               ; // Decompression TimeStamp
    public long m_Duration           ; // 0 if unknown
    // Null until setMediaFormat or a subclass assigns it; in this class only getMediaFormat reads
    // it.
    public MediaFormat m_Format         ;
    // Starts from the AVC MIME type and replaces it only on a matching case, so VIDEO_FMT_NONE or
    // any unlisted code also returns "video/avc"; VIDEO_FMT_RAW maps to the locally defined
    // "video/raw".
    public static String VideoFormat2CodecType(int nFmt)
    {
        String type = MediaFormat.MIMETYPE_VIDEO_AVC;
        switch (nFmt)
        {
            case VIDEO_FMT_AVC:type = MediaFormat.MIMETYPE_VIDEO_AVC;break;
            case VIDEO_FMT_MPEG4:type = MediaFormat.MIMETYPE_VIDEO_MPEG4;break;
            case VIDEO_FMT_H263:type = MediaFormat.MIMETYPE_VIDEO_H263;break;
            case VIDEO_FMT_HEVC:type = MediaFormat.MIMETYPE_VIDEO_HEVC;break;
            case VIDEO_FMT_MPEG2:type = MediaFormat.MIMETYPE_VIDEO_MPEG2;break;
            case VIDEO_FMT_RAW:type = VCODEC_TYPE_RAW;break;
            case VIDEO_FMT_VP9:type = MediaFormat.MIMETYPE_VIDEO_VP9;break;
            case VIDEO_FMT_VP8:type = MediaFormat.MIMETYPE_VIDEO_VP8;break;
            // TODO 其他的先没有
        }

        return type;
    }
    // Inverse of VideoFormat2CodecType: an unlisted MIME string, including VCODEC_TYPE_NONE,
    // yields VIDEO_FMT_AVC, and a null argument throws NullPointerException because a Java switch
    // on a String dereferences it.
    public static int CodecType2VideoFormat(String wanted_codec_type)
    {
        int format = VIDEO_FMT_AVC;
        switch (wanted_codec_type)
        {
            case MediaFormat.MIMETYPE_VIDEO_AVC:format = VIDEO_FMT_AVC;break;
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:format = VIDEO_FMT_MPEG4;break;
            case MediaFormat.MIMETYPE_VIDEO_H263:format = VIDEO_FMT_H263;break;
            case MediaFormat.MIMETYPE_VIDEO_HEVC:format = VIDEO_FMT_HEVC;break;
            case MediaFormat.MIMETYPE_VIDEO_MPEG2:format = VIDEO_FMT_MPEG2;break;
            case MTMediaInfo.VCODEC_TYPE_RAW: format = VIDEO_FMT_RAW; break;
            case MediaFormat.MIMETYPE_VIDEO_VP9:format = VIDEO_FMT_VP9;break;
            case MediaFormat.MIMETYPE_VIDEO_VP8:format = VIDEO_FMT_VP8;break;
            // TODO 其他的先没有
        }

        return format;
    }
    // Only seven audio codes have a case; everything else, such as AUDIO_FMT_OPUS (7) or
    // AUDIO_FMT_NONE, returns the AAC MIME type.
    public static String AudioFormat2CodecType(int nFmt)
    {
        String type =  MediaFormat.MIMETYPE_AUDIO_AAC;
        switch (nFmt)
        {
            case AUDIO_FMT_AAC: type = MediaFormat.MIMETYPE_AUDIO_AAC;break;
            case AUDIO_FMT_AMR:type = MediaFormat.MIMETYPE_AUDIO_AMR_NB;break;
            case AUDIO_FMT_AMRWB:type = MediaFormat.MIMETYPE_AUDIO_AMR_WB;break;
            case AUDIO_FMT_VORBIS:type = MediaFormat.MIMETYPE_AUDIO_VORBIS;break;
            case AUDIO_FMT_MPEG:type = MediaFormat.MIMETYPE_AUDIO_MPEG;break;
            case AUDIO_FMT_G711ALAW:type = MediaFormat.MIMETYPE_AUDIO_G711_ALAW;break;
            case AUDIO_FMT_G711MLAW:type = MediaFormat.MIMETYPE_AUDIO_G711_MLAW;break;
        }

        return type;
    }
    // The fallback here is AUDIO_FMT_MPEG, not AAC as in the opposite direction. An unlisted MIME
    // such as the Opus one therefore comes back as AUDIO_FMT_MPEG (3), while AUDIO_FMT_OPUS
    // converts to the AAC MIME and back to AUDIO_FMT_AAC (4). A null string throws
    // NullPointerException.
    public static int CodecType2AudioFormat(String wanted_codec_type)
    {
        int format = AUDIO_FMT_MPEG;
        switch (wanted_codec_type)
        {
            case  MediaFormat.MIMETYPE_AUDIO_AAC: format = AUDIO_FMT_AAC;break;
            case MediaFormat.MIMETYPE_AUDIO_AMR_NB:format = AUDIO_FMT_AMR;break;
            case MediaFormat.MIMETYPE_AUDIO_AMR_WB:format = AUDIO_FMT_AMRWB;break;
            case MediaFormat.MIMETYPE_AUDIO_VORBIS:format = AUDIO_FMT_VORBIS;break;
            case MediaFormat.MIMETYPE_AUDIO_MPEG:format = AUDIO_FMT_MPEG;break;
            case MediaFormat.MIMETYPE_AUDIO_G711_ALAW:format = AUDIO_FMT_G711ALAW;break;
            case MediaFormat.MIMETYPE_AUDIO_G711_MLAW:format = AUDIO_FMT_G711MLAW;break;
            // TODO 支持其他类型
        }

        return format;
    }

    // BITRATE_TYPE_NONE and any unknown value fall through to BITRATE_MODE_VBR, so the result is
    // always one of the three encoder modes.
    public static int BitrateType2Mode(int nType)
    {
        int mode = BITRATE_MODE_VBR;
        switch (nType)
        {
            case BITRATE_TYPE_VBR:mode = BITRATE_MODE_VBR;break;
            case BITRATE_TYPE_CBR:mode = BITRATE_MODE_CBR;break;
            case BITRATE_TYPE_CQ:mode = BITRATE_MODE_CQ;break;
            default:
                break;
        }

        return mode;
    }
    // Any encoder mode other than CQ, VBR and CBR maps to BITRATE_TYPE_VBR, so BITRATE_TYPE_NONE
    // is never returned.
    public static int BitrateMode2Type(int nMode)
    {
        int type = BITRATE_TYPE_VBR;
        switch (nMode)
        {
            case BITRATE_MODE_VBR:type = BITRATE_TYPE_VBR;break;
            case BITRATE_MODE_CBR:type = BITRATE_TYPE_CBR;break;
            case BITRATE_MODE_CQ:type = BITRATE_TYPE_CQ;break;
            default:
                break;
        }

        return type;
    }

    public int getMediaType()
    {
        return m_MediaType;
    }

    // Decided from m_MediaType alone; m_Type is not consulted, so a video kind carrying an audio
    // codec code still reports true.
    public boolean isVideo()
    {
        return MEDIA_TYPE_VIDEO == m_MediaType;
    }
    public boolean isAudio()
    {
        return MEDIA_TYPE_AUDIO == m_MediaType;
    }

    public MediaFormat getMediaFormat()
    {
        return m_Format;
    }
    // Stores the value without a range check; no other field is updated.
    public void setMediaType(int nType)
    {
        m_MediaType = nType;
    }
    // Only stores the reference, and no field is derived from it here, unlike the
    // MTVideoInfo(MediaFormat) constructor, which reads the mime, size, rate and bitrate keys.
    public void setMediaFormat(MediaFormat fmt)
    {
        m_Format = fmt;
    }
}
