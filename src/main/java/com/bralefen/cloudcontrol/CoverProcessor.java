/*
 * Handles the cloud control entry for the cover. resolve parses the pushed JSON, updates the
 * thumbnail through saveThumbnail, and then either clears the stored cover or starts a background
 * download. When that download completes, the new record is saved through ControlManager. Records
 * are saved from callbacks rather than returned, since every path of resolve returns null.
 */
package com.bralefen.cloudcontrol;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class CoverProcessor implements ControlProcessor{
	private static final String TAG="CoverProcessor";
	
	@Override
	public ControlDBInfo resolve(String key, String value) {
		ControlManager manager=ControlManager.getInstance();
		LivingLog.e("cover-debug", "resolveCover: "+value);
		try {
			JSONObject json=new JSONObject(value);
			// The outer object holds "value", itself a JSON string with image, thumbnail and url,
			// next to a numeric "expire"; if either key is missing or null, the update is dropped.
			if(json.isNull("value") || json.isNull("expire")){
				return null;
			}
			String imageJson=json.getString("value");
			File coverFile=new File(CoverManager.getCoverPath());
			ControlDBInfo oldinfo=manager.getInfo("cover");
			// The same image JSON with the cover file still present means nothing changed, so no
			// download starts.
			if(oldinfo!=null && oldinfo.value!=null && oldinfo.value.equals(imageJson) && coverFile.exists()){
				return null;
			}
			
			JSONObject jsoncover=new JSONObject(imageJson);
			long expire=json.getLong("expire");
			if(!jsoncover.isNull("thumbnail")){
				String thumurl=jsoncover.getString("thumbnail");
				saveThumbnail(thumurl,expire);
			}
			String url=null;
			if(!jsoncover.isNull("image")){
				url=jsoncover.getString("image");
			}
			// A missing or empty image, or the text null in any case such as "NULL", clears the
			// cover: a blank record is saved and the file is deleted.
			if(TextUtils.isEmpty(url) || url.toLowerCase().equals("null")){
				manager.save(createCoverInfo());
				CoverManager.deleteRecursively(CoverManager.getCoverPath());
				return null;
			}
			final ControlDBInfo info=createCoverInfo();
			info.value=imageJson.trim();
			info.expand=null;
			if(!jsoncover.isNull("url")){
				info.expand=jsoncover.getString("url");
			}
			final String imageUrl=url;
			// The record is saved only by downloadListener, after the file has been renamed into
			// place; that listener also copies the link from expand into preferences.
			final CoverManager coverManager=new CoverManager();
			coverManager.setDownloadListener(downloadListener);
			AsyncTask.THREAD_POOL_EXECUTOR.execute(
					new Runnable() {
						@Override
						public void run() {
							coverManager.downloadCover(imageUrl.trim(),info);
						}
					}
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	CoverManager.DownloadListener downloadListener=new CoverManager.DownloadListener() {
		@Override
		public void onDownloaded(ControlDBInfo info) {
			PreferenceManager.setString(CoverManager.COVER_POINT_URL_KEY,info.expand);
			ControlManager.getInstance().save(info);
		}
	};
	
	public void saveThumbnail(String thumurl,long expiretime){
		ControlManager manager=ControlManager.getInstance();
		final ControlDBInfo info=manager.getInfo("cover_thumbnail");
		// A stored record with the same URL ends the update at once when the thumbnail file is
		// still on disk.
		if(info!=null && info.value!=null && info.value.equals(thumurl)
				&& new File(CoverManager.getThumbnailPath()).exists()){
			return;
		}
		
		if(StringUtils.isEmpty(thumurl)){
			manager.save(createThumbnailInfo());
			CoverManager.deleteRecursively(CoverManager.getThumbnailPath());
			return;
		}
		
		ControlDBInfo infoUse=info;
		if(infoUse==null){
			infoUse=new ControlDBInfo();
			infoUse.key="cover_thumbnail";
			infoUse.value=thumurl;
			infoUse.savetime=System.currentTimeMillis();
			infoUse.type=1;
		}
		
		// The expiry is set before either branch, so it is saved both when only the record is
		// refreshed and after a download.
		infoUse.expiretime=expiretime;
		
		File file=new File(CoverManager.getThumbnailPath());
		// With a stored record for "A" and a new thumurl "B", the URLs differ, so B is downloaded
		// to the backup path and renamed onto the thumbnail path. The callback then writes "B"
		// into the record and saves it.
		if(thumurl.equals(infoUse.value) && file.exists()){
			manager.save(infoUse);
		}else{
			final CoverManager coverManager=new CoverManager();
			final ControlDBInfo thumbnail=infoUse;
			final String thumbnailUrl =thumurl;
			AsyncTask.THREAD_POOL_EXECUTOR.execute(
					new Runnable() {
						@Override
						public void run() {
							coverManager.downloadFile(thumbnailUrl, CoverManager.getBackupThumbnailPath(), CoverManager.getThumbnailPath(), thumbnail, new CoverManager.DownloadListener() {
								@Override
								public void onDownloaded(ControlDBInfo info) {
									info.value=thumbnailUrl;
									manager.save(info);
								}
							});
						}
					}
			);
		}
	}

	/**
	 * Blank cover record with zero expiry, used both as the cleared state and as the base for a
	 * new cover.
	 */
	public ControlDBInfo createCoverInfo(){
		ControlDBInfo infoUse=new ControlDBInfo();
		infoUse.key="cover";
		infoUse.savetime=System.currentTimeMillis();
		infoUse.expiretime=0;
		infoUse.type=1;
		infoUse.value="";
		infoUse.expand="";
		
		return infoUse;
	}
	
	@Override
	public void apply(ControlDBInfo info) {
		
	}
	
	public ControlDBInfo createThumbnailInfo(){
		ControlDBInfo infoUse=new ControlDBInfo();
		infoUse.key="cover_thumbnail";
		infoUse.value="";
		infoUse.savetime=System.currentTimeMillis();
		
		return infoUse;
	}
}
