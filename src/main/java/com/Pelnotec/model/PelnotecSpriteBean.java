package com.Pelnotec.model;

/**
 * A sprite of a segmentation effect, as its config describes it: frame_count images named
 * image_prefix + index under res_path/image_path, each image_w x image_h pixels.
 */
public class PelnotecSpriteBean {
    public String res_path;
    public String image_path;
    public String image_prefix;
    public int frame_count;
    public int image_w;
    public int image_h;
}
