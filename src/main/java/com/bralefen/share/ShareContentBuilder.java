package com.bralefen.share;

import android.text.TextUtils;

import com.bralefen.h5.H5UrlConstants;

/** The links and texts of a content share. */
public class ShareContentBuilder {

    /** The dynamic's share page: its id, its author and the sharing user. */
    public static String buildShareUrl(String relateId, String authorId, String loginUid) {
        return H5UrlConstants.DYNAMIC_SHARE + "?relateid=" + relateId + "&author=" + authorId + "&userid=" + loginUid;
    }

    /** The link with the service it goes to as towhere. */
    public static String appendTowhere(String url, String towhere) {
        if (TextUtils.isEmpty(towhere)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "towhere=" + towhere;
    }

    /** The command text that the server made, with the shared content's title before it. */
    public static String buildCommandContent(String content, ShareInfo shareInfo) {
        if (shareInfo == null || TextUtils.isEmpty(shareInfo.title)) {
            return content;
        }
        return shareInfo.title + "\n" + content;
    }
}
