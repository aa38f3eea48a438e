package com.bralefen.main.home.bean;

/**
 * One page of the nearby people list (MAP/NEARBY_PERSON): whether a next page follows and the
 * cursor that asks for it.
 */
public class NearbyPersonData {
    public boolean more;
    public String offset;
}
