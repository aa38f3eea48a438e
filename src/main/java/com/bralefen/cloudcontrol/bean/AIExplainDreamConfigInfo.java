package com.bralefen.cloudcontrol.bean;

/**
 * The resource pack from the cloud config "chatgpt_res_config": its id, the name of its unpacked
 * folder, the address of its zip and the zip's md5.
 */
public class AIExplainDreamConfigInfo {
    public int id;
    public String name;
    public String res;
    public String md5;
}
