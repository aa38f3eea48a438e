package com.bralefen.localvideo.edit;

import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;

import java.util.ArrayList;

/** The local video editor's drafts as the host sees them: save, delete, reopen and release. */
public interface ILocalVideoControlManager {
    void doDelDraft(String videoID, ILocalVideoControlListener callback);

    void doSaveDraft(String videoID, String title, ArrayList<String> labels, ILocalVideoControlListener callback);

    ArrayList<String> getVideoIds();

    void release(String videoID);

    void releaseAll();

    void startEditVideo(String videoID, String title, ArrayList<String> labels, String from, boolean goFocus, boolean needHideUploadFeature);
}
