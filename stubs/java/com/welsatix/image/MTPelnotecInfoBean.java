package com.welsatix.image;

/** Stand-in for the media engine's pelnotec config beans: the basic config holds no fields here. */
public class MTPelnotecInfoBean {
    public static class MTBasicPelnotecConfigBean {
    }
}
