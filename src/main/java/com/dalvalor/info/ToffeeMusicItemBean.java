package com.dalvalor.info;

/**
 * One song of the music history list.
 */
public class ToffeeMusicItemBean {
    /** The song's cover picture (url). */
    public String img;
}
