package com.bralefen.imchat.dealing;

/**
 * Told when a voice message's audio has been fetched: success, the server's return code, the
 * audio's key and, on success, the local file it was stored in.
 */
public interface AudioLoadListener {
    void onAudioLoaded(boolean success, int retCode, String audioKey, String localPath);
}
