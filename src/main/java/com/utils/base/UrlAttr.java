package com.utils.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The source and attributes of a media session, as the media controller's setDataSource takes them
 * (url, attribute string, start time). The owner fills the fields of query_info() and calls
 * Invalid(); getUrl and getAttr then rebuild their strings from the fields on their next read. The
 * url of codec style 2 goes as it is, any other is wrapped as {"PLAYURL":url}; the attributes are
 * a JSON object whose values are all strings, keyed by the field names in capitals without their
 * type prefix (MEDIASTYLE, CODECSTYLE, CACHELEVEL, TRSSRCURL, ...), the range as STARTTIME/ENDTIME.
 */
public class UrlAttr {

    public static class Url_Attr_Info {
        public int m_nMediaStyle;
        public int m_nCodecStyle;
        public int m_nCacheLevel;
        public int m_nStartSeekTime;
        public String m_pUrl = "";
        public String m_pUA = "";
        public String m_pSite = "";
        public int m_bIsSilence;
        public int m_bIsCacheFile;
        public int m_bFrameAccurate;
        public int m_bReverseMedia;
        public int m_bAudMixTotal;
        public int m_bIsSavePic;
        public int m_nCapStyle;
        public int m_nColorStyle;
        public int m_nCapWidth;
        public int m_nCapHeight;
        public int m_nCapSampleRate;
        public int m_rec_av_format;
        public String m_pcm_info;
        public String m_pTrsSrcUrl;
        public String m_pTrsDstUrl;
        public int m_nTrsWidth;
        public int m_nTrsHeight;
        public int m_nTrsDstFps;
        public int m_nTrsCodeRate;
        public int m_bIsFbrConst;
        public int m_bVidCodecTrans;
        public int m_nRangeStartTime;
        public int m_nRangeEndTime;
    }

    private final Url_Attr_Info m_info = new Url_Attr_Info();
    private String m_url;
    private String m_attr;
    private boolean m_valid;

    public Url_Attr_Info query_info() {
        return m_info;
    }

    /** The fields were changed: the strings are rebuilt on their next read. */
    public synchronized void Invalid() {
        m_valid = false;
    }

    public synchronized String getUrl() {
        rebuild();
        return m_url;
    }

    public synchronized String getAttr() {
        rebuild();
        return m_attr;
    }

    public int getStartTime() {
        return m_info.m_nStartSeekTime;
    }

    private void rebuild() {
        if (m_valid) {
            return;
        }
        Url_Attr_Info i = m_info;
        try {
            m_url = i.m_nCodecStyle == 2 ? i.m_pUrl : new JSONObject().put("PLAYURL", str(i.m_pUrl)).toString();
            JSONObject o = new JSONObject();
            o.put("MEDIASTYLE", str(i.m_nMediaStyle));
            o.put("CODECSTYLE", str(i.m_nCodecStyle));
            o.put("CACHELEVEL", str(i.m_nCacheLevel));
            o.put("STARTSEEKTIME", str(i.m_nStartSeekTime));
            o.put("UA", str(i.m_pUA));
            o.put("SITE", str(i.m_pSite));
            o.put("ISSILENCE", str(i.m_bIsSilence));
            o.put("ISCACHEFILE", str(i.m_bIsCacheFile));
            o.put("FRAMEACCURATE", str(i.m_bFrameAccurate));
            o.put("REVERSEMEDIA", str(i.m_bReverseMedia));
            o.put("AUDMIXTOTAL", str(i.m_bAudMixTotal));
            o.put("ISSAVEPIC", str(i.m_bIsSavePic));
            o.put("CAPSTYLE", str(i.m_nCapStyle));
            o.put("COLORSTYLE", str(i.m_nColorStyle));
            o.put("CAPWIDTH", str(i.m_nCapWidth));
            o.put("CAPHEIGHT", str(i.m_nCapHeight));
            o.put("CAPSAMPLERATE", str(i.m_nCapSampleRate));
            o.put("RECAVFORMAT", str(i.m_rec_av_format));
            o.put("PCMINFO", str(i.m_pcm_info));
            o.put("TRSSRCURL", str(i.m_pTrsSrcUrl));
            o.put("TRSDSTURL", str(i.m_pTrsDstUrl));
            o.put("TRSWIDTH", str(i.m_nTrsWidth));
            o.put("TRSHEIGHT", str(i.m_nTrsHeight));
            o.put("TRSDSTFPS", str(i.m_nTrsDstFps));
            o.put("TRSCODERATE", str(i.m_nTrsCodeRate));
            o.put("ISFBRCONST", str(i.m_bIsFbrConst));
            o.put("VIDCODECTRANS", str(i.m_bVidCodecTrans));
            o.put("STARTTIME", str(i.m_nRangeStartTime));
            o.put("ENDTIME", str(i.m_nRangeEndTime));
            m_attr = o.toString();
        } catch (JSONException e) {
            m_attr = "{}";
        }
        m_valid = true;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
