package com.bralefen.bean;

/** An anchor that the PK search found, with the live it is in (empty when it is not live). */
public class FightAuthorBean extends AuchorBean {
    public String liveid;
}
