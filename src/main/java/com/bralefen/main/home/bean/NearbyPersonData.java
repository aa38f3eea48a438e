package com.bralefen.main.home.bean;

/**
 * One page of the nearby people list (MAP/NEARBY_PERSON): whether a next page follows, the
 * cursor that asks for it, the people and the server's time that their last activity is told
 * against.
 */
public class NearbyPersonData {
    public boolean more;
    public String offset;
    public java.util.List<NearbyPersonItemBean> users;
    public long time;
}
