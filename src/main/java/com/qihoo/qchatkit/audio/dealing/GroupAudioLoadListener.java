package com.qihoo.qchatkit.audio.dealing;

/**
 * Told when the download of a group voice message ended: whether it worked, the message's id, the
 * voice's address and the local file.
 */
public interface GroupAudioLoadListener {
    void onLoadResult(boolean success, int msgId, String url, String path);
}
