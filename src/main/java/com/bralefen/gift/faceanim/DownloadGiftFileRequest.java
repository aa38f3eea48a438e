/*
 * Downloads the file at the given URL with caching off, saving it to the target path plus
 * ".zip.tmp" and ignoring progress updates.
 */
package com.bralefen.gift.faceanim;

import com.bralefen.network.Request.DownloadFileRequest;

import java.io.File;

/**
 * Download the gift anim file based on url
 */
public class DownloadGiftFileRequest extends DownloadFileRequest {
	private String targetPath;

	public DownloadGiftFileRequest(String targetPath, String url, DownloadGiftFileListener listener) {
		super(url, listener);
		this.targetPath = targetPath;
		setShouldCache(false); // NoCache
	}

	@Override
	public File getFile() {
		// For targetPath "gifts/a" this yields "gifts/a.zip.tmp".
		return new File(targetPath+".zip"+".tmp");
	}

	@Override
	public void onProgress(long curSize, long totalSize, boolean done) {
	}
}
