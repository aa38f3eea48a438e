package com.bralefen.virtualimage.info;

import java.util.List;

/**
 * One person's virtual image as a room or a gift carries it (its "property" JSON): who it is, the
 * doll it stands on, its pose and the units it wears.
 */
public class VirtualPersonInfo {
    public String uid;
    public String gender;
    public String imageId;
    public String imageStandard;
    public String imageAction;
    public List<String> listWears;
}
