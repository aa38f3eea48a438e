package com.bralefen.p2pvideo.bean;

import java.io.Serializable;

/** One rating tag of the 1v1 comment dialog: the id sent with a comment and the name shown. */
public class Tag implements Serializable {
    public String id;
    public String name;
}
