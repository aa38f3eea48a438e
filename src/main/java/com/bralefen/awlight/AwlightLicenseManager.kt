/*
 * Copies the bundled license data file out of the APK assets into the app's internal files
 * directory. copyLicenseIfNeeded asks AwlightLicenseCheck.checkZipNeedCopyAndUnZip about the files
 * directory and calls copyAssets only when that check returns false. copyAssets walks an asset
 * path recursively and writes each asset file to a matching path under the destination. Both the
 * files directory and the license path are computed on first use and cached in the public fields,
 * so later reads reuse the first result.
 */
package com.bralefen.awlight

import android.content.Context
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.FileUtilsLite
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object AwlightLicenseManager {
    @JvmField
    val TAG: String = AwlightLicenseManager::class.java.simpleName
    @JvmField
    var cachedFilesDir: String? = null
    @JvmField
    var cachedLicensePath: String? = null
    @JvmStatic
    fun copyAssets(context: Context, mAssetsPath: String?, mSavePath: String) {
        try {
            // AssetManager.list gives the entry names directly under this asset path; the `!!`
            // throws if the path is null, and the catch below absorbs that.
            val fileNames = context.resources.assets.list(mAssetsPath!!)

            //未识别是文件夹或文件
            if (fileNames!!.isEmpty()) {
                val destFile = File(mSavePath)
                //缺少对应的文件夹，创建之
                FileUtilsLite.makeDirs(destFile.parent)
                val `is` = context.resources.assets.open(mAssetsPath)
                val fos = FileOutputStream(destFile)
                val buffer = ByteArray(1024)
                var byteCount: Int
                // Each read fills up to 1024 bytes and only byteCount of them are written, so a
                // 2500-byte asset is copied as 1024, 1024 and 452 bytes before read returns -1.
                while (`is`.read(buffer).also { byteCount = it } != -1) {
                    fos.write(buffer, 0, byteCount)
                }
                fos.flush()
                fos.close()
                `is`.close()
            } else { //递归查找
                for (i in fileNames.indices) {
                    var childAssets: String? = null
                    // Joins parent and child with exactly one slash: a root path uses the bare
                    // name, "a/" gives "a/b", and "a" also gives "a/b".
                    if (mAssetsPath == null || "" == mAssetsPath || "/" == mAssetsPath) {
                        childAssets = fileNames[i]
                    } else if (mAssetsPath.endsWith("/")) {
                        childAssets = mAssetsPath + fileNames[i]
                    } else {
                        childAssets = "$mAssetsPath/" + fileNames[i]
                    }
                    // The destination mirrors the asset tree, one level per recursive call.
                    copyAssets(context, childAssets, mSavePath + "/" + fileNames[i])
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing asset or an I/O error, is only printed, so callers
            // get no signal that the copy failed.
            e.printStackTrace()
        }
    }
    @JvmStatic
    fun copyLicenseIfNeeded() {
        if (!AwlightLicenseCheck().checkZipNeedCopyAndUnZip(filesDirPath))
            copyAssets(AppEnvLite.getContext(), "AWlight_License_v2.20_202210101152/AW_Lighting_License.data", licenseFilePath)
    }

    @JvmStatic
    val licenseFilePath: String
        get() {
            if (cachedLicensePath == null)
                // This plain concatenation depends on filesDirPath already ending with a
                // separator.
                cachedLicensePath = filesDirPath + "AWlight_License_v2.20_202210101152/AW_Lighting_License.data"
            return cachedLicensePath!!
        }

    @JvmStatic
    private val filesDirPath: String?
        get() {
            if (cachedFilesDir == null) {
                // Appends a separator only when one is missing, so "files" becomes "files/" and
                // "files/" stays unchanged.
                cachedFilesDir = (AppEnvLite.getContext().filesDir.path).run {
                    if (!endsWith(File.separator))
                        plus(File.separator)
                    else this
                }
            }
            return cachedFilesDir
        }

}
