package com.bralefen.virtualimage.virtualmine.bean;

import com.bralefen.virtualimage.info.VirtualCommonBean;

import java.util.List;

/** The answer of the user's virtual image list: the images and the common config they are built with. */
public class MineVirtualBean {
    public VirtualCommonBean common;
    public List<VirtualImageBean> list;
}
