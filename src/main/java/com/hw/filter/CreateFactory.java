package com.hw.filter;

import com.hw.utils.HWConstant;

/**
 * Creates the hardware codecs by kind: the formal encoder (HWConstant.ENCODER_FORMAL, of codec
 * encoderType) and the formal or demo decoder (DECODER_FORMAL, DECODER_DEMO), for the item at
 * itemIdx. Any other kind gives null.
 */
public class CreateFactory {

    public static BaseEncoder get_encode(int encodeType, int itemIdx, int encoderType) {
        if (encodeType == HWConstant.ENCODER_FORMAL) {
            return new EncodeFormal(itemIdx, encoderType);
        }
        return null;
    }

    public static BaseDecoder get_decode(int decodeType, int itemIdx) {
        switch (decodeType) {
            case HWConstant.DECODER_FORMAL:
                return new DecodeFormal(itemIdx);
            case HWConstant.DECODER_DEMO:
                return new DecodeDemo(itemIdx);
            default:
                return null;
        }
    }
}
