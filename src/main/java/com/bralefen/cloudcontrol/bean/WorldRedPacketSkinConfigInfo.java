package com.bralefen.cloudcontrol.bean;

/**
 * One world red packet skin from the cloud config "world_redpacket_skin_config": the skin id,
 * the name of its unpacked folder and the address of its zip.
 */
public class WorldRedPacketSkinConfigInfo {
    public int id;
    public String name;
    public String res;
}
