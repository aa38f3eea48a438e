package com.bralefen.nearby;

/**
 * A choice of the nearby filter: the gender (0 all, 1 male, 2 female) and how recently the people
 * were active (timediff, minutes; 0 any time); -1 leaves a field as it was.
 */
public class FilterParamBean {
    public int gender = -1;
    public int timediff = -1;

    public FilterParamBean(int gender, int timediff) {
        this.gender = gender;
        this.timediff = timediff;
    }
}
