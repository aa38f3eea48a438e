/*
 * Caches VIP privilege images (medals, nameplates and gift broadcasts) as PNG files and reports
 * back after each item. download checks whether an existing local file is still current by
 * comparing the URL recorded in preferences with the item's resourceUrl. It deletes a stale file
 * and queues a new download. Each outcome calls listener.loadNext so the caller can advance: a
 * null item, a valid file, a failed download or a finished one. After a successful move into
 * place, saveDownloadRecord stores the URL under the same preference key that isDownloaded reads.
 */
package com.bralefen.vip;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.PreDownloadManager;
import com.hjy.http.download.PreDownloadPriority;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.lashou.preload.LoadNextListener;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.vip.bean.VipMemberPrivilegeDownloadItem;
import com.bralefen.vip.bean.VipMemberResourceType;

import java.io.File;

/**
 * VIP资源缓存管理
 */
public class VipMemberResourceManager {

    /**
     * Told to move on once each item is resolved. When it is null, outcomes are only logged.
     */
    private LoadNextListener listener;

    public VipMemberResourceManager(LoadNextListener listener) {
        this.listener = listener;
    }

    /**
     * The target is the type's directory plus gradeCode plus .png, so a medal with gradeCode 3
     * becomes the medal directory followed by 3.png.
     */
    private String getFilePath(VipMemberPrivilegeDownloadItem item) {
        return getDirectory(item) + item.gradeCode + ".png";
    }

    /**
     * Any value other than the three listed falls back to the medal directory.
     */
    private String getDirectory(VipMemberPrivilegeDownloadItem item) {
        if (item.resourceType == VipMemberResourceType.MEDAL) {
            return FileUtilsLite.getVipMedalDir();
        } else if (item.resourceType == VipMemberResourceType.NAMEPLATE) {
            return FileUtilsLite.getVipNameplateDir();
        } else if (item.resourceType == VipMemberResourceType.GIFT_BROADCAST) {
            return FileUtilsLite.getVipGiftBroadcastDir();
        }
        return FileUtilsLite.getVipMedalDir();
    }

    /**
     * True only when the recorded URL for this type and grade equals the current resourceUrl. For
     * MEDAL with gradeCode 3 the key is record_download_vip_medal3. The file's presence is not
     * checked here; download checks it first.
     */
    public boolean isDownloaded (VipMemberPrivilegeDownloadItem item) {
        //比较已记录的下载地址与当前资源地址
        if (item == null) {
            return false;
        }
        String downloadUrl = PreferenceManagerLite.getString("record_download_vip_" + item.resourceType.getValue() + item.gradeCode);
        if (TextUtils.equals(downloadUrl, item.resourceUrl)) {
            return true;
        }
        return false;
    }

    public void download(VipMemberPrivilegeDownloadItem item) {
        if (item == null) {
            if (listener != null) {
                listener.loadNext();
            }
            return;
        }
        String filePath = getFilePath(item);
        // An existing file is kept only if it was recorded for the same URL. When the URL changes,
        // the old image is stale and is removed before downloading again.
        if (FileUtilsLite.isFileExists(filePath)) {
            //文件存在时，检验文件url
            if (isDownloaded(item)) {
                LogManagerLite.getInstance().writeLog("devuser-vipmember", "resourceType:" + item.resourceType.getValue() + ",gradeCode:" + item.gradeCode + " ,filePath:" + filePath + " 有效");
                if (listener != null) {
                    listener.loadNext();
                }
                return;
            } else {
                FileUtilsLite.deleteFile(filePath);
                LogManagerLite.getInstance().writeLog("devuser-vipmember", "resourceType:" +item.resourceType.getValue() + ",gradeCode:" + item.gradeCode + " ,filePath:" + filePath + " 无效，已删除");
            }
        }

        final String gradeCode = item.gradeCode;
        OnDownloadingListener downloadingListener = new OnDownloadingListener() {

            @Override
            public void onDownloadFailed(FileDownloadTask task, int errType, String errMsg) {
                FileUtilsLite.deleteFile(filePath);
                LogManagerLite.getInstance().writeLog("devuser-vipmember", item.resourceType.getValue() + "  download failed! url:" + item.resourceUrl + ", type:" + errType);
                if (listener != null) {
                    listener.loadNext();
                }
            }

            @Override
            public void onDownloadSuccess(FileDownloadTask task, File resource) {
                // The downloaded file is moved to filePath. The URL is recorded only if that move
                // succeeds, so a record always refers to a file that reached filePath.
                if (resource != null && resource.exists() && resource.renameTo(new File(filePath))) {
                    saveDownloadRecord(item);
                    LogManagerLite.getInstance().writeLog("devuser-vipmember", item.resourceType.getValue() + " download success:" + gradeCode);
                }
                // Called whether or not the move succeeded, so the caller is never left waiting.
                if (listener != null) {
                    listener.loadNext();
                }
            }
        };
        // Downloads into the type's directory. The callbacks above settle the result and advance
        // the listener.
        PreDownloadManager.getInstance().addDownloadTask(gradeCode, item.resourceUrl, getDirectory(item), 70, PreDownloadPriority.DOWNLOAD_PRIORITY, PreDownloadPriority.QUEUE_PRIORITY, downloadingListener, null, "vip_member_resource");
        LogManagerLite.getInstance().writeLog("devuser-vipmember", item.resourceType.getValue() + " download start " + item.gradeCode + ",url:" + item.resourceUrl);
    }

    /**
     * The preference write runs later as an IO job, so a check made right after this call may
     * still see the previous URL.
     */
    public void saveDownloadRecord (final VipMemberPrivilegeDownloadItem item) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                if (item == null) {
                    return;
                }
                PreferenceManagerLite.setString("record_download_vip_" + item.resourceType.getValue() +  item.gradeCode, item.resourceUrl);
            }
        });
    }
}
