package com.zego.zegoavkit2;

/**
 * Stand-in type of the classic Zego SDK (its native core is not in the build): the option enums
 * that ZegoAVKit hands to the native side by their code.
 */
public class ZegoAVKitCommon {
    public enum VideoCodecAvc {
        Default(0), H265(3);
        public final int code;

        VideoCodecAvc(int code) {
            this.code = code;
        }
    }

    public enum VideoEncoderRateControlStrategy {
        ConstantBitrate(0), ConstantQuality(1);
        public final int code;

        VideoEncoderRateControlStrategy(int code) {
            this.code = code;
        }
    }

    public enum VideoStreamLayer {
        Auto(-1), BaseLayer(0), ExtendLayer(1);
        public final int code;

        VideoStreamLayer(int code) {
            this.code = code;
        }
    }

    public enum ZegoCameraCaptureRotation {
        Rotate_0(0), Rotate_90(90), Rotate_180(180), Rotate_270(270);
        public final int code;

        ZegoCameraCaptureRotation(int code) {
            this.code = code;
        }
    }

    public enum ZegoFilter {
        None(0);
        public final int code;

        ZegoFilter(int code) {
            this.code = code;
        }
    }

    public enum ZegoLatencyMode {
        Normal(0), Low(1), Normal2(2), Low2(3), Low3(4), Normal3(5);
        public final int code;

        ZegoLatencyMode(int code) {
            this.code = code;
        }
    }

    public enum ZegoVideoViewMode {
        ScaleAspectFit(0), ScaleAspectFill(1), ScaleToFill(2);
        public final int code;

        ZegoVideoViewMode(int code) {
            this.code = code;
        }
    }
}
