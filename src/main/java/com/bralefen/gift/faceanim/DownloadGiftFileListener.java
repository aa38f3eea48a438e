package com.bralefen.gift.faceanim;

import com.bralefen.network.HttpListener;

import java.io.File;

/** Listener of the download of a gift animation file: knows the file it goes to and where from. */
public abstract class DownloadGiftFileListener implements HttpListener<File> {
    protected final String filePath;
    protected final String url;

    public DownloadGiftFileListener(String filePath, String url) {
        this.filePath = filePath;
        this.url = url;
    }
}
