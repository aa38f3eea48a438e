package com.bralefen.cloudcontrol.bean;

/**
 * The app skin from the cloud config "skin_config"; a changed md5 means a new skin pack.
 */
public class SkinConfigInfo {
    public String md5;
}
