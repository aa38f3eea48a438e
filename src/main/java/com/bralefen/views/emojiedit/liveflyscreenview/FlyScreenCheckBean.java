package com.bralefen.views.emojiedit.liveflyscreenview;

/** The fly screen the user has picked and where it stands in the list. */
public class FlyScreenCheckBean {
    public FlyBean mFlyBean;
    public int page;
    public int position;
}
