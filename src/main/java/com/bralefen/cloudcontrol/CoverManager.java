/*
 * Downloads cover images into a backup path under the app directory and, once a download is
 * complete, renames the file onto the live path, so only a finished download replaces the live
 * cover. downloadCover keeps per-instance state, the current task and its target path, and reports
 * through the listener set with setDownloadListener. downloadFile does the same swap with paths
 * and a listener supplied by the caller. A failed download is ignored and leaves the live file as
 * it was.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.DiskUtils;

import java.io.File;

public class CoverManager {
	public static final String BACKUP_COVER_NAME="cover.jpg.bak";
	public static final String COVER_NAME="cover.jpg";
	private static final String THUMBNAIL_NAME="cover_thumbnail.jpg";
	private static final String BACKUP_THUMBNAIL_NAME="thumbnail.jpg.bak";
	public static final String COVER_POINT_URL_KEY="cover_point_url";
	private HttpTask downloadTask=null;
	private String downloadPath=null;
	private static CoverManager instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public CoverManager getInstance(){
		if(instance==null){
			instance=new CoverManager();
		}
		
		return instance;
	}
	
	public synchronized static String getCoverPath(){
		return DiskUtils.getAppDir()+"/"+COVER_NAME;
	}
	
	public synchronized static String getBackupCoverPath(){
		return DiskUtils.getAppDir()+"/"+BACKUP_COVER_NAME;
	}
	
	public synchronized static String getBackupThumbnailPath(){
		return DiskUtils.getAppDir()+"/"+BACKUP_THUMBNAIL_NAME;
	}
	
	public synchronized static String getThumbnailPath(){
		return DiskUtils.getAppDir()+"/"+THUMBNAIL_NAME;
	}
	
	public void downloadCover(String url,final ControlDBInfo info){
		if(TextUtils.isEmpty(url)){
			return;
		}
		
		// Chosen on the first call and then kept, so later calls on this instance reuse the same
		// backup file.
		if(TextUtils.isEmpty(downloadPath)){
			downloadPath=getBackupCoverPath();
		}
		
		// Cancelling the previous task stops two downloads of this instance from writing the same
		// backup file.
		if(downloadTask!=null){
			downloadTask.cancel();
		}
		
		// Clears any leftover backup before the new download writes to that path.
		deleteRecursively(downloadPath);
		
		HttpListener<File> downloadListener=new HttpListener<File>() {

			@Override
			public void onResponse(File file) {
				try{
					if(file.exists()){
						String path=getCoverPath();
						// Deletes the old cover first, so the rename onto the live path does not
						// meet an existing file.
						deleteRecursively(path);
						file.renameTo(new File(path));	
						if(CoverManager.this.downloadListener!=null){
							CoverManager.this.downloadListener.onDownloaded(info);
						}
					}
				}catch(Exception e){
				}

			}
			
			@Override
			public void onFailure(HttpError error) {
			}
		};
		
		downloadTask=HttpClient.executeAsync(new DownloadFileRequest(url,downloadListener){
			@Override
			public File getTargetFile() {
				return new File(downloadPath);
			}
			
			@Override
			public void onProgress(long writeBytes, long totalBytes, boolean done) {
			}
		});
	}
	
	/**
	 * Deletes the children first because File.delete removes a directory only when it is empty; a
	 * path that does not exist is left alone.
	 */
	public static void deleteRecursively(String filepath){
		File file=new File(filepath);
		if(file.exists()){
			if(file.isDirectory() && file.listFiles().length>0){
				File[] subfiles=file.listFiles();
				for(File subfile: subfiles){
					deleteRecursively(subfile.getAbsolutePath());
				}
			}
			file.delete();
		}
	}
	
	public interface DownloadListener{
		void onDownloaded(ControlDBInfo info);
	}
	
	DownloadListener downloadListener=null;
	
	public void setDownloadListener(DownloadListener listener){
		downloadListener=listener;
	}
	
	public void downloadFile(String url,final String path,final String target,final ControlDBInfo info,final DownloadListener listener){
		if(TextUtils.isEmpty(url)){
			return;
		}
		
		// Unlike downloadCover, this does not cancel earlier downloads or keep the task, so each
		// call runs on its own.
		deleteRecursively(path);
		
		HttpListener<File> downloadListener=new HttpListener<File>() {

			@Override
			public void onResponse(File file) {
				try{
					if(file.exists()){
						deleteRecursively(target);
						file.renameTo(new File(target));	
						if(listener!=null){
							listener.onDownloaded(info);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpError error) {
			}
		};
		
		HttpClient.executeAsync(new DownloadFileRequest(url,downloadListener){
			@Override
			public File getTargetFile() {
				return new File(path);
			}
			
			@Override
			public void onProgress(long writeBytes, long totalBytes, boolean done) {
			}
		});
		
	}
	
}
