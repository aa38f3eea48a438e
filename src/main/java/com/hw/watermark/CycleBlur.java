package com.hw.watermark;

/** The transcoder's blur layer; HwTrasCtrl holds one field of it and calls none of its members. */
public class CycleBlur extends BaseBlendImg {
}
