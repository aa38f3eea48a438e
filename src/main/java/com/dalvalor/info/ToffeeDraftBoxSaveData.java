package com.dalvalor.info;

import com.dalvalor.db.CameraInfo;
import com.dalvalor.view.ToffeeEffectSeekBgView;
import com.qihoo.visualeffect.VideoEffectBean;

import java.util.ArrayList;
import java.util.List;

/** A draft being edited: its clips, cover, audio and mix, its effects and their actions, and its record. */
public class ToffeeDraftBoxSaveData {
    public ArrayList<String> playList;
    public CameraInfo cameraInfo;
    public String mCoverPath;
    public String mVideoMixPath;
    public String mAudioPath;
    public ArrayList<VideoEffectBean> effectBeanList;
    public ArrayList<ToffeeEffectSeekBgView.Action> actions;
    public List<ToffeeEffectSeekBgView.Action> particleActionList;
}
