/*
 * Locates, prepares and switches the beauty-effect resources kept under the app's private files
 * directory. Lazily cached path getters build every location from getPrivateBasePath, so all paths
 * share one root and each is computed once per process. copyModels runs the three bundle checks
 * and, if needed, copies the bundled license out of assets. It then either unzips the resource zip
 * (downloading it first when absent) or pushes the stored enable switch to BeautyEffectManager.
 * setControl reads a JSON control string, stores the enable switch, and when the license MD5
 * differs downloads and unpacks a new license, then records its name and MD5 so later path lookups
 * pick it up.
 */
package com.bralefen.byteeffect;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.XpackConfig;
import com.bralefen.beauty.manager.BeautyEffectManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.SecurityUtils;
import com.alberen.utils.EffectParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ByteEffectConfig {

    /**
     * Preference keys: BYTEEFFECT_ENABLE holds the on/off switch read by getEffectEnable, while
     * BYTEEFFECT_FILENAME and BYTEEFFECT_LICENSE_MD5 record the license currently in use.
     */
    public static final String BYTEEFFECT_ENABLE = "byteeffect_enable";
    public static final String BYTEEFFECT_FILENAME = "byteeffect_filename";
    public static final String BYTEEFFECT_URL = "byteeffect_url";
    public static final String BYTEEFFECT_LICENSE_MD5 = "byteeffect_license_md5";

    /**
     * Path caches filled on first use by their getters and never cleared, except
     * byteEffectLicensePathAndName, which setByteEffectLicensePathAndName(null) resets so the next
     * lookup rebuilds it from the stored license name.
     */
    private static String basePath;
    private static String privateBasePath;
    private static String byteEffectModelPath;
    private static String byteEffectFilterPath;
    private static String byteEffectMakeupPath;
    private static String byteEffectComposerPath;
    private static String byteEffectCachePath;
    private static final String TAG = "byteeffect";

    private static String byteEffectLicensePathAndName;
    private static final String CACHE_NAME = "cache/";
    private static final String MAKEUP_NAME = "ComposeMakeup.bundle";
    private static final String FILTER_NAME = "FilterResource.bundle";
    private static final String MODEL_NAME = "ModelResource.bundle";
    /**
     * Starts with a separator because it is appended straight to the makeup bundle path:
     * ".../ComposeMakeup.bundle" plus this gives ".../ComposeMakeup.bundle/ComposeMakeup".
     */
    private static final String COMPOSER_NAME = "/ComposeMakeup";

    /**
     * Master switch: when false, getEffectEnable returns false whatever the preference says.
     */
    public static boolean ENABLE_BYTE_EFFECT = true;
    private static final String BYTEEFFECT_RES_FILE = "byteeffect.zip";

    /**
     * Two license files are bundled in assets under byteeffect/LicenseBag.bundle, one per build
     * flavour chosen by XpackConfig.isXpack(); the MD5 paired with each is written to preferences
     * when copyModels copies that file out.
     */
    private final static String XPACK_LICENSE_MD5 = "1640bcd66cec1a6150e88a7ca4d50843";// xpack的
    private final static String XPACK_LICENSE_NAME = "bralefen_20231204_20241213_com.kailintv.xiaotuailiao_4.4.2_967.licbag";
    private final static String PACKAGE_LICENSE_MD5 = "975c34b3fee0c0b1843e6c02bf827d32";
    private final static String PACKAGE_LICENSE_NAME = "bralefen_20251203_20261213_com.bralefen_4.4.2_3797.licbag";

    private static String byteEffectLicenseDownloadPath;

    /**
     * Passing null clears the cache so getByteEffectLicensePathAndName recomputes the path from
     * the license name preference.
     */
    static void setByteEffectLicensePathAndName(String byteEffectLicensePathAndName) {
        ByteEffectConfig.byteEffectLicensePathAndName = byteEffectLicensePathAndName;
    }

    /**
     * The resource zip is extracted straight into the private base directory, which
     * getUnzipTargetPath returns.
     */
    static String getUnzipSourcePath() {
        return getByteeffectZipPath();
    }

    static String getUnzipTargetPath() {
        return getPrivateBasePath();
    }

    /**
     * Copies one asset file to dstPath, creating the file first; the copy loop runs only when the
     * asset stream's available() count differs from the destination length. Returns false if any
     * step throws and true otherwise. Both streams are closed in finally, and close failures are
     * only printed.
     */
    public static boolean copyAssetFilesToDst(final Context context, final String srcPath, final String dstPath) {
        boolean b = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File file = new File(dstPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            String file_path = file.getAbsolutePath();

            outputStream = new FileOutputStream(file_path);
            inputStream = context.getAssets().open(srcPath);
            if (inputStream.available() != file.length()) {
                byte[] buffer = new byte[1024];
                int n = inputStream.read(buffer);
                // A read returning 0 or -1 ends the loop.
                while (n > 0) {
                    outputStream.write(buffer, 0, n);
                    n = inputStream.read(buffer);
                }
                outputStream.flush();
            }
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Recursively mirrors an asset path into sdCardDstPath: an entry whose list() is empty is
     * treated as a file and written, and anything else is walked child by child. Exceptions are
     * printed and swallowed, so a failure leaves whatever was already copied in place. The
     * recursive calls re-enter the class lock already held by the top synchronized call.
     */
    public synchronized static void copyAssetsFiles(final Context context, String assetsSrcPath,
                                                    String sdCardDstPath) {
        try {
            String[] fileNames = context.getResources().getAssets().list(assetsSrcPath);
            // 递归  将解压 assets 中的文件解压到指定位置
            if (fileNames.length > 0) {
                for (String fileName : fileNames) {
                    String src = "";
                    // Builds the child asset path without a leading or doubled slash: "" with "a"
                    // gives "a", "x/" with "a" gives "x/a", and "x" with "a" gives "x/a".
                    if (assetsSrcPath == null || "".equals(assetsSrcPath) || "/".equals(assetsSrcPath)) {
                        src = fileName;
                    } else {
                        if (assetsSrcPath.endsWith("/")) {
                            src = assetsSrcPath + fileName;
                        } else {
                            src = assetsSrcPath + "/" + fileName;
                        }
                    }
                    String dst = sdCardDstPath + "/" + fileName;
                    copyAssetsFiles(context, src, dst);
                }
            } else {
                // write file
                File outFile = new File(sdCardDstPath);
                // Parent directories must exist before FileOutputStream can create the file.
                FileUtilsLite.ensureDirExists(outFile.getParent());
                // if file, just write to target
                InputStream is = context.getResources().getAssets().open(assetsSrcPath);
                try {
                    FileOutputStream fos = new FileOutputStream(outFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        while ((byteCount = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, byteCount);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void copyModels() {
        // All three checks are called with no short-circuit, because each result is taken before
        // the OR; b ends true when at least one check returns false.
        boolean checkRequireResult =
                !ByteEffectModelCheck.checkZipNeedCopyAndUnZip(getByteEffectModelPath());
        boolean b = checkRequireResult;
        checkRequireResult = !ByteEffectMakeupCheck.checkZipNeedCopyAndUnZip(getByteEffectMakeupPath());
        b = b || checkRequireResult;
        checkRequireResult = !ByteEffectFilterCheck.checkZipNeedCopyAndUnZip(getByteEffectFilterPath());
        b = b || checkRequireResult;
        // The prefixes are set on every call, before any unzip starts, so BeautyEffectManager has
        // its directories even while resources are still being prepared.
        BeautyEffectManager.Companion.setComposerDirPrefix(getByteEffectComposerPath() + "/");
        BeautyEffectManager.Companion.setFilterDirPrefix(getByteEffectFilterPath() + "/Filter/");
        // The bundled license is copied only while the stored license name is still this flavour's
        // default and no file exists at the license path. A license installed later by setControl
        // has its own name, so it is left alone.
        if (XpackConfig.isXpack()) {
            if (TextUtils.equals(getLicenseName(), XPACK_LICENSE_NAME) && !FileUtilsLite.fileExists(getByteEffectLicensePathAndName())) {
                copyAssetsFiles(AppEnvLite.getContext(), "byteeffect/LicenseBag.bundle/" + XPACK_LICENSE_NAME, getByteEffectLicensePathAndName());
                PreferenceManagerLite.putStringPref("byteeffect_license_md5", XPACK_LICENSE_MD5);
            }
        } else {
            if (TextUtils.equals(getLicenseName(), PACKAGE_LICENSE_NAME) && !FileUtilsLite.fileExists(getByteEffectLicensePathAndName())) {
                copyAssetsFiles(AppEnvLite.getContext(), "byteeffect/LicenseBag.bundle/" + PACKAGE_LICENSE_NAME, getByteEffectLicensePathAndName());
                PreferenceManagerLite.putStringPref("byteeffect_license_md5", PACKAGE_LICENSE_MD5);
            }
        }
        // When at least one check returned false, the resource zip is unzipped, after downloading
        // it if absent; otherwise the resources are taken as ready and only the enable switch is
        // pushed.
        if (b) {
            if (!FileUtilsLite.fileExists(getByteeffectZipPath())) {
                HashMap<String, Integer> downloadMap = new HashMap<>();
                // Requests the single resource zip through the dynamic loader; a failed download
                // is only logged, so only a later copyModels call tries again.
                downloadMap.put(BYTEEFFECT_RES_FILE, 100);
                DynamicLoaderMgr.getInstance().downloadFiles(new DynamicLoadListener() {
                    @Override
                    public void onComplete(boolean success, CompleteType type) {
                        if (success) {
                            onZipDownloaded();
                        } else {
                            LogManagerLite.getInstance().log(TAG, " download byteeffect.zip failed!!!");
                        }

                    }

                    @Override
                    public void onProgress(float progress) {

                    }
                }, downloadMap);
            } else {
                unzipByteResource();
            }
        } else {
            BeautyEffectManager.Companion.setEffectEnabled(getEffectEnable());
        }
    }

    static void onZipDownloaded() {
        unzipByteResource();
    }

    public static String getAtmosphereMp3Path() {
        return getPrivateBasePath() + "atmosphere_mp3/";

    }

    /**
     * Returns the private base plus "byteeffect/", creating the directory on the first call; the
     * model, makeup, filter and cache paths all sit under it.
     */
    private static String getBasePath() {
        if (basePath == null) {
            basePath = getPrivateBasePath() + "byteeffect/";
            File baseDir = new File(basePath);
            if (!(baseDir.isDirectory() && baseDir.exists())) {
                GlobalFunctionsLite.makeDirs(basePath);
            }
        }
        return basePath;
    }

    public static String getByteEffectComposerPath() {
        if (byteEffectComposerPath == null) {
            byteEffectComposerPath = getByteEffectMakeupPath() + COMPOSER_NAME;
        }
        return byteEffectComposerPath;
    }

    /**
     * With a base of "/x/files/" this gives "/x/files/byteeffect/FilterResource.bundle", with no
     * trailing slash, so callers add one (copyModels appends "/Filter/").
     */
    public static String getByteEffectFilterPath() {
        if (byteEffectFilterPath == null) {
            byteEffectFilterPath = getBasePath() + FILTER_NAME;
        }
        return byteEffectFilterPath;
    }

    /**
     * Target of the license zip downloaded by setControl; it is deleted before each new download.
     */
    public static String getByteEffectLicenseDownloadPath() {
        if (byteEffectLicenseDownloadPath == null) {
            byteEffectLicenseDownloadPath = getPrivateBasePath() + "license.zip";
        }
        return byteEffectLicenseDownloadPath;
    }

    /**
     * Built from the license name preference, so it points at the bundled file until setControl
     * stores a downloaded one and clears this cache.
     */
    public static String getByteEffectLicensePathAndName() {
        if (byteEffectLicensePathAndName == null) {
            byteEffectLicensePathAndName = getPrivateBasePath() +
                    getLicenseName();
        }
        return byteEffectLicensePathAndName;
    }

    public static String getByteEffectMakeupPath() {
        if (byteEffectMakeupPath == null) {
            byteEffectMakeupPath = getBasePath() + MAKEUP_NAME;
        }
        return byteEffectMakeupPath;
    }

    /**
     * Like getBasePath, creates the directory only on the first call; later calls return the
     * cached string without checking that the directory still exists.
     */
    public static String getByteEffectModelCachePath() {
        if (byteEffectCachePath == null) {
            byteEffectCachePath = getBasePath() + CACHE_NAME;
            File baseDir = new File(byteEffectCachePath);
            if (!(baseDir.isDirectory() && baseDir.exists())) {
                GlobalFunctionsLite.makeDirs(byteEffectCachePath);
            }
        }
        return byteEffectCachePath;
    }

    public static String getByteEffectModelPath() {
        if (byteEffectModelPath == null) {
            byteEffectModelPath = getBasePath() + MODEL_NAME;
        }
        return byteEffectModelPath;
    }

    /**
     * Not cached; this is where the dynamic loader is expected to place byteeffect.zip, and it is
     * also the unzip source.
     */
    private static String getByteeffectZipPath() {
        return getPrivateBasePath() + "dyload/" + BYTEEFFECT_RES_FILE;
    }

    public static String getDanceeffectPath() {
        return getPrivateBasePath() + "dance_effect/";

    }

    /**
     * Preference defaults to true, so the effect is on until a control string turns it off.
     */
    public static boolean getEffectEnable() {
        if (ENABLE_BYTE_EFFECT) {
            return PreferenceManagerLite.getBooleanPref(BYTEEFFECT_ENABLE, true);
        }
        return false;
    }

    /**
     * Returns an empty string when no MD5 has been stored.
     */
    public static String getLicenseMd5() {
        return PreferenceManagerLite.getStringPrefWithDefault(BYTEEFFECT_LICENSE_MD5, "");
    }


    public static String getLicenseName() {
        return PreferenceManagerLite.getStringPrefWithDefault(BYTEEFFECT_FILENAME,
                XpackConfig.isXpack() ? XPACK_LICENSE_NAME : PACKAGE_LICENSE_NAME);
    }


    /**
     * Based on Context.getFilesDir() and always returned with a trailing separator ("/x/files"
     * becomes "/x/files/"), so callers append names directly. AppEnvLite.getContext() must already
     * be set on the first call.
     */
    private static String getPrivateBasePath() {
        if (privateBasePath == null) {
            String path = AppEnvLite.getContext().getFilesDir().getPath();
            String sep = "";
            if (!path.endsWith(File.separator)) {
                sep = File.separator;
            }
            privateBasePath = path + sep;
        }
        return privateBasePath;
    }


    /**
     * An empty control string does nothing. Parse errors and any other exception in the
     * synchronous part are printed and swallowed, leaving earlier settings unchanged.
     */
    public static void setControl(String control) {
        if (!TextUtils.isEmpty(control)) {
            try {
                ByteEffectInfo byteEffectInfo = JSONUtils.fromJson(ByteEffectInfo.class, control);
                if (byteEffectInfo != null) {
                    // 字节开关
                    PreferenceManagerLite.putBooleanPref(ByteEffectConfig.BYTEEFFECT_ENABLE,
                            byteEffectInfo.getEnable() == 1);
                    // Turning the switch off also clears byte-only mode. The value pushed goes
                    // through getEffectEnable, so ENABLE_BYTE_EFFECT still overrides the stored
                    // preference.
                    if (byteEffectInfo.getEnable() != 1) {
                        BeautyEffectManager.Companion.getInstance().setUseOnlyByte(false);
                    }
                    BeautyEffectManager.Companion.setEffectEnabled(ByteEffectConfig.getEffectEnable());
                    // license & url
                    String licenseFileMD5 = null;
                    try {
                        // If the license file is missing or cannot be hashed, licenseFileMD5 stays
                        // null and so differs from any non-null server MD5.
                        licenseFileMD5 = SecurityUtils.getFileMd5(new File(getByteEffectLicensePathAndName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A download starts only when the local MD5 differs from the control's and a
                    // URL is given; equal MD5s, including both null, skip it.
                    if (!TextUtils.equals(licenseFileMD5, byteEffectInfo.getMd5()) && !TextUtils.isEmpty(byteEffectInfo.getUrl())) {
                        FileUtilsLite.deleteRecursive(getByteEffectLicenseDownloadPath());
                        FileRequestListener<File> mFlowerLilyListener =
                                new FileRequestListener<File>() {

                                    @Override
                                    public void onAsyncResponse(File response) {

                                    }

                                    @Override
                                    public void onResponse(File file) {
                                        // Extraction and verification run on the IO worker, and
                                        // preferences change in onComplete only when both succeed,
                                        // so a bad download leaves the previous license name and
                                        // MD5 in force.
                                        JobWorker.submit_IO(new JobWorker.Task<Object>() {
                                            @Override
                                            public Object doInBackground() {
                                                String msg = null;
                                                String path = getByteEffectLicenseDownloadPath();
                                                if (FileUtilsLite.extractZipFile(path, getUnzipTargetPath())
                                                        && isExpectedLicenseFile(byteEffectInfo.getFileName(), byteEffectInfo.getMd5())) {
                                                    msg = "sucess";
                                                }
                                                return msg;
                                            }

                                            @Override
                                            public void onComplete(Object result) {
                                                if (result != null) {
                                                    PreferenceManagerLite.putStringPref(ByteEffectConfig.BYTEEFFECT_LICENSE_MD5, byteEffectInfo.getMd5());
                                                    PreferenceManagerLite.putStringPref(ByteEffectConfig.BYTEEFFECT_FILENAME, byteEffectInfo.getFileName());
                                                    // Drops the cached license path so that it is
                                                    // rebuilt from the new file name.
                                                    ByteEffectConfig.setByteEffectLicensePathAndName(null);
                                                }

                                            }

                                        });
                                    }

                                    @Override
                                    public void onFailure(HttpError error) {
                                    }
                                };
                        new PreDownloadFileRequest().setUrl(byteEffectInfo.getUrl()).setFilePath(ByteEffectConfig.getByteEffectLicenseDownloadPath())
                                .setListener(mFlowerLilyListener).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when fileName resolves to a regular file inside the private base directory
     * and that file's MD5 equals expectedMd5. The canonical-path test rejects names such as "../x"
     * or absolute paths that land outside the base; an empty argument or any exception gives
     * false.
     */
    private static boolean isExpectedLicenseFile(String fileName, String expectedMd5) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        try {
            File licenseFile = new File(getPrivateBasePath(), fileName);
            // The appended separator stops a sibling such as "/x/files2" from passing the prefix
            // test for "/x/files".
            String base = new File(getPrivateBasePath()).getCanonicalPath() + File.separator;
            if (!licenseFile.getCanonicalPath().startsWith(base) || !licenseFile.isFile()) {
                return false;
            }
            return TextUtils.equals(SecurityUtils.getFileMd5(licenseFile), expectedMd5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves byte-only mode and sets beauty type 0. When param is an EffectParams, it refills it
     * with the previously saved whiten, smooth, thin-face and big-eyes values. It then shows a
     * one-button notice on the UI thread.
     */
    public static void showByteOutDate(final Activity activity, Object param) {
        BeautyEffectManager.Companion.getInstance().setUseOnlyByte(false);
        BeautyEffectManager.Companion.getInstance().setBeautyType(0);
        if (param != null && param instanceof EffectParams) {
            EffectParams effectParams = (EffectParams) param;
            // Each slot is filled from the matching saved getOld value; other slots in
            // effectParams are left as they are.
            effectParams.set_effect_param(2,
                    BeautyEffectManager.Companion.getInstance().getOldWhiten());
            effectParams.set_effect_param(1,
                    BeautyEffectManager.Companion.getInstance().getOldSmooth());
            effectParams.set_effect_param(5,
                    BeautyEffectManager.Companion.getInstance().getOldThinFace());
            effectParams.set_effect_param(8,
                    BeautyEffectManager.Companion.getInstance().getOldBigEyes());
        }
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object text) {
                CustomDialogNew cdn = new CustomDialogNew(activity);
                cdn.setTitle("");
                cdn.setContent("专业版美颜升级中，敬请期待");
                cdn.setOkText("确定");
                // The dialog cannot be closed by touching outside it and has no cancel button, so
                // OK is the way out, and OK sends the tab-changed broadcast.
                cdn.setCanceledOnTouchOutside(false);
                cdn.setShowCancel(false);
                cdn.setDismissListener(new CustomDialogNew.DismissListener() {

                    @Override
                    public void Trigger(Object a) {
                    }

                    @Override
                    public void onCLickOk() {
                        BeautyEffectManager.Companion.getInstance().sendTabChangedBroadcast();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                cdn.show();
            }
        });
    }

    /**
     * Extracts the resource zip into the private base on the IO worker and pushes the enable
     * switch only on success; the result is logged either way. The synchronized modifier covers
     * only the submission, not the extraction.
     */
    private static synchronized void unzipByteResource() {
        JobWorker.submit_IO(new JobWorker.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return FileUtilsLite.extractZipFile(getUnzipSourcePath(), getUnzipTargetPath());
            }

            @Override
            public void onComplete(Boolean success) {
                if (success) {
                    BeautyEffectManager.Companion.setEffectEnabled(getEffectEnable());
                }
                LogManagerLite.getInstance().log(TAG, " unzipByteResource success=" + success);
            }
        });
    }
}
