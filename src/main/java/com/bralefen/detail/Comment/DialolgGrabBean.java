package com.bralefen.detail.Comment;

import com.lidroid.xutils.BaseBean;

/**
 * The server's answer to grabbing a red packet, handed on to the caller as it came.
 */
public class DialolgGrabBean extends BaseBean {
}
