package com.bralefen.push.bean;

/** A play-with order notice (type 304): shown only while the app is in the background. */
public class PushPlayWithOrderNotice extends BasePushMessage {
}
