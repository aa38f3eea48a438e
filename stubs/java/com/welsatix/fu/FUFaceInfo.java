package com.welsatix.fu;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face tracker's result of the FaceU face-effects SDK (native, served by no
 * registry): the faces found in one frame. Nothing fills it.
 */
public class FUFaceInfo {
    public List<FUFaceData> face_datas = new ArrayList<>();

    public List<FUFaceData> getFace_datas() {
        return face_datas;
    }

    /** The JSON of info, or null for a null info. */
    public static String serialInfo(FUFaceInfo info) {
        return info == null ? null : MTJSONUtils.toJson(info);
    }
}
