/*
 * Receives an encoded buffer, its length and a keyframe flag.
 */
package com.qihoo.biubiu.h264;

public interface OpenH264Callback {
	public void onEncodeCallback(byte[] buf, int length, boolean keyframe);
}
