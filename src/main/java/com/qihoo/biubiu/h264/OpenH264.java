/*
 * Declares native H.264 encoder entry points; loading the class first loads the openh264, yuv and
 * JNI libraries, in that order.
 */
package com.qihoo.biubiu.h264;

public class OpenH264 {
	static {
		System.loadLibrary("openh264");
		System.loadLibrary("yuv");
		System.loadLibrary("openh264jni");
	}
	
	public native int init(int width, int height, int bitrate, int framerate, int level, int packetSize, int threadNum);
	public native int encode(byte[] data, int lenth, long ts);
	public native int uninit();
	public native int setBitrate(int bitrate);
	public native int setEncodeCallback(OpenH264Callback handler);
}
