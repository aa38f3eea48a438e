package com.qihoo.livecloud.tools;

/** Stand-in for the SDK's native CPU-load sampler; the native library is not in the build, so nothing is sampled. */
public class CpuUtils {

    public static void initCpuInfo() { }

    public static void uninitCpuInfo() { }
}
