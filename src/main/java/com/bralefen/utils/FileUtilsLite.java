/*
 * Gathers the app's file helpers: path getters that build folders under the app storage dir, the
 * base dir, the DCIM folder or the cache and create them as they go, plus read, write, copy,
 * delete, asset-copy and zip or gzip helpers. Most storage getters call
 * GlobalFunctionsLite.getStorageDir and ensureDir on every call, while getBaseDir and getMemberDir
 * work out their path once and keep it in a static field. Most I/O helpers catch exceptions, print
 * them and report failure as false, "" or null instead of throwing. The zip helpers pass each
 * entry's target path through isInsideDir before writing it.
 */
package com.bralefen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class FileUtilsLite {
    /**
     * These three names come from string resources and are read once, when the class loads;
     * getDcimFolder, getPrimaryFolderDir and getAssetFolderDir join them into paths.
     */
    static final String dcimFolderName = StringUtilsLite.getString(R.string.dcim_folder_name);
    static final String photoFolderName = StringUtilsLite.getString(R.string.photo_folder_name);
    static final String assetFolderName = StringUtilsLite.getString(R.string.asset_folder_name);
    private static final String separator = File.separator;
    /**
     * Filled by getMemberDir on first use and rebuilt only while it is null or empty, so changing
     * memberFolderName has no effect once a path is cached unless this is cleared too.
     */
    public static String memberFolderPath = null;
    public static String memberFolderName = "member";
    /**
     * Set lazily by initBaseDir, always ending in "/", and read through getBaseDir.
     */
    private static String baseDir;

    /** Whether a file (or folder) is at this path. */
    public static boolean isFileExists(String path) {
        return !android.text.TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes the file at this path; whether it is gone now. */
    public static boolean deleteFile(String path) {
        if (android.text.TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        // A missing file counts as deleted, so the result is true both when delete() succeeds and
        // when nothing was there.
        return !file.exists() || file.delete();
    }

    /**
     * Reads line by line with the platform default charset and joins the lines with no separator,
     * so "a\nb" comes back as "ab". A missing file or a null path (file.toString() throws inside
     * the try) prints the trace and returns "", the same result as an empty file.
     */
    public static String readFileAsString(String file) {
        String ret = "";
        StringBuffer sb = new StringBuffer();
        try {
            File fileInfo = new File(file.toString());
            InputStreamReader reader = new InputStreamReader(new FileInputStream(fileInfo));
            BufferedReader bufferReader = new BufferedReader(reader);
            String line = null;
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line);
            }
            bufferReader.close();
            reader.close();
            ret = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True only when the file exists and its digest from SecurityUtils.getFileMd5 equals md5
     * ignoring case, so upper- and lower-case hex both match; a null file, a missing file, a null
     * digest or a null md5 gives false.
     */
    public static boolean checkFileMd5(File file, String md5) {
        if (file != null && file.exists()) {
            String fileMd5 = SecurityUtils.getFileMd5(file);
            if (fileMd5 != null && fileMd5.equalsIgnoreCase(md5)) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public static String getPrimaryFolderDir() {
        // getDcimFolder has already made the parent folder; mkdirs then adds the subfolder named
        // by the photo_folder_name resource.
        String dir = getDcimFolder() + File.separator + photoFolderName;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    /** Where the group chat's media viewer saves a video: the folder its pictures are saved to. */
    public static String getSaveDir() {
        return getPrimaryFolderDir();
    }

    @Deprecated
    public static String getAssetFolderDir() {
        String dir = getDcimFolder() + File.separator + assetFolderName;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dir;
    }

    @Deprecated
    public static String getHJGalleryDir() {
        String dir = getDcimFolder() + File.separator + "HJGallery";
        // ensureDirExists calls mkdirs only when nothing is at the path, so a plain file already
        // sitting there is left in place.
        ensureDirExists(dir);
        return dir;
    }

    @Deprecated
    public static String getGalleryPhotoDir() {
        // Each level is made in turn: getHJGalleryDir makes HJGallery under the DCIM folder, then
        // this adds photo. The result has no trailing separator.
        String dir = getHJGalleryDir() + File.separator + "photo";
        ensureDirExists(dir);
        return dir;
    }

    @Deprecated
    public static String getGalleryVideoDir() {
        String dir = getHJGalleryDir() + File.separator + "video";
        ensureDirExists(dir);
        return dir;
    }

    @Deprecated
    public static String getCameraDir() {
        String dir;
        // With external storage mounted this is the public DCIM/Camera folder, otherwise Camera
        // under the app cache dir, so callers may get either location.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + File.separator + "Camera";
        } else {
            dir = AppEnvLite.getContext().getCacheDir() + File.separator + "Camera";
        }
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }

        return dir;
    }

    @Deprecated
    public static String getDcimFolder() {
        String dir;
        // The storage state is checked on every call, so the result can switch between the public
        // DCIM folder and the cache folder if storage is mounted or unmounted between calls.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + File.separator + dcimFolderName;
        } else {
            dir = AppEnvLite.getContext().getCacheDir() + File.separator + dcimFolderName;
        }
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }

        return dir;
    }

    /** The app's storage folder, with a trailing separator. */
    public static String getStorageDir() {
        return GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext());
    }

    /**
     * Like the storage getters below, this appends a fixed folder name straight onto
     * getStorageDir's result, runs ensureDir on every call and returns the path with a trailing
     * separator; a storage dir of "/x/app/" gives "/x/app/lashou_chat/".
     */
    public static String getChatDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "lashou_chat" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getEnterDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "lashou_enter" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getMedalDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "lashou_medal" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getVipMedalDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "vip_medal" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getVipNameplateDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "vip_nameplate" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getMountDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "lashou_mount" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getVipGiftBroadcastDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "vip_gift_broadcast" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    /**
     * Lives in DiskUtils.getDiskDir() rather than the storage dir; no folder or file is created
     * here, so the file may not exist yet.
     */
    public static File getIconFile() {
        return new File(DiskUtils.getDiskDir(), "icon.png");
    }

    /**
     * Two levels deep, lashou_border/<name>/, and made on every call; getBorderFilePath builds on
     * it.
     */
    private static String getBorderDir(String name) {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "lashou_border" + separator + name + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getMemberDir() {
        // The path is built once and cached, and ensureDir runs only on that first build, so a
        // member folder deleted later is not made again by this getter.
        if (TextUtils.isEmpty(memberFolderPath)) {
            memberFolderPath = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + memberFolderName + separator;
            GlobalFunctionsLite.ensureDir(memberFolderPath);
        }
        return memberFolderPath;
    }

    /**
     * Joins the border folder and "index.hash", with hash used as the extension: name "a", index
     * "3", hash "png" gives "<storage>/lashou_border/a/3.png".
     */
    public static String getBorderFilePath(String name, String index, String hash) {
        return getBorderDir(name) + joinWithExtension(index, hash);
    }

    /**
     * Plain concatenation with a dot: a null part becomes the text "null", and an extension that
     * already starts with a dot yields two dots.
     */
    public static String joinWithExtension(String name, String extension) {
        return name + "." + extension;
    }

    public static String getContributeRankDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "contribute_rank" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getDanceEffDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "danceeff" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getFaceEffDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "faceeff" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getFaceuAvatarDir() {
        // Nested under getPreloadResDir, which ensures preloadRes/ first; this adds faceu-avatar/
        // below it.
        String dir = getPreloadResDir() + "faceu-avatar" + separator;
        ensureDirExists(dir);
        return dir;
    }

    public static String getFaceuTextDir() {
        String dir = getPreloadResDir() + "faceu-text" + separator;
        ensureDirExists(dir);
        return dir;
    }

    public static String getGiftVideoPngDir() {
        // Unlike the getters around it, this one builds on getBaseDir rather than getStorageDir
        // and creates no folder, so callers must make it before writing into it.
        return getBaseDir() + "gift_video_png_folder" + separator;
    }

    public static String getSkinConfigDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "skinConfigFolder" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getWorldRedpacketConfigDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "worldRedpacketConfigFolder" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getAiExplainDreamConfigDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "aiExplainDreamConfigFolder" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getNoticeDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "lashou_notice" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getPublicRoomDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "public_room" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    /** The app's cache folder, ending with a separator. */
    public static String getCacheDir() {
        // The cache dir's absolute path has no trailing separator, so one is appended here to
        // match the other getters.
        String result = AppEnvLite.getContext().getCacheDir().getAbsolutePath() + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    /** Makes the folder at path and its parents; false when it is not there afterwards. */
    public static boolean mkdirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing directory returns true without touching the disk; a plain file at the path
        // makes isDirectory false and mkdirs fail, so the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getRepeatGiftEffectDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "repeatGiftEffect" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getPreloadResDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "preloadRes" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    /** A folder in the app's storage dir; getPath() makes it and ends with a separator. */
    public static final class Folder {
        /**
         * Folder name relative to the storage dir. The constructor is package-private, so other
         * packages can use only the instances declared in this class.
         */
        private final String name;

        Folder(String name) {
            this.name = name;
        }

        public String getPath() {
            // Recomputed and ensured on every call, so a deleted folder is made again the next
            // time getPath runs; LuckyBagFolder gives "<storage>/lucky_bag/".
            String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + name + separator;
            GlobalFunctionsLite.ensureDir(result);
            return result;
        }
    }

    public static final Folder LuckyBagFolder = new Folder("lucky_bag");
    public static final Folder BarResFolder = new Folder("bar");

    /** The bar preview's downloaded face stickers, one folder per sticker id. */
    public static String getBarFaceuDir() {
        // BarResFolder.getPath() already ends with a separator, so "faceu" is appended directly,
        // giving "<storage>/bar/faceu/".
        String dir = BarResFolder.getPath() + "faceu" + separator;
        ensureDirExists(dir);
        return dir;
    }

    /** The bar preview's downloaded effects, one folder per effect id. */
    public static String getBarEffectDir() {
        String dir = BarResFolder.getPath() + "effect" + separator;
        ensureDirExists(dir);
        return dir;
    }

    public static String getPagDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "pag" + separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }


    public static String getBaseDir() {
        // The first call runs initBaseDir and later calls return the cached path, so a change in
        // storage state after that is not seen.
        if (baseDir == null) {
            initBaseDir();
        }
        return baseDir;
    }

    /**
     * 初始化本地存储目录
     */
    @SuppressLint("SdCardPath")
    private static void initBaseDir() {
        // context is used before the null check further down; if it is null, getExternalFilesDir
        // throws inside the try, the trace is printed and the fallback path below is taken.
        Context context = AppEnvLite.getContext();
        /*先检测sd卡内文件夹, 如果sd卡存在直接写入*/
        if (baseDir == null) {
            try {
                // getExternalFilesDir returns null when external storage is unavailable; the
                // NullPointerException from mkdirs is caught, which leaves baseDir null for the
                // fallback.
                File dir = context.getExternalFilesDir(AppEnvLite.appFolderName);
                dir.mkdirs();
                // The external folder is used only if, after mkdirs, it exists and is both
                // readable and writable; otherwise baseDir stays null.
                boolean dirExist = dir.exists() && dir.canRead() && dir.canWrite();
                if (dirExist) {
                    // Gives exactly one trailing "/", so callers can append names directly, as
                    // getPhotoDir does with "photo".
                    if (dir.getAbsolutePath().endsWith("/")) {
                        baseDir = dir.getAbsolutePath();
                    } else {
                        baseDir = dir.getAbsolutePath() + "/";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback order: the internal files dir plus appFolderName, then a fixed /sdcard path
            // when there is no context at all.
            if (baseDir == null) {
                if (context != null) {
                    File dir = context.getFilesDir();
                    if (dir.getAbsolutePath().endsWith("/")) {
                        baseDir = dir.getAbsolutePath() + AppEnvLite.appFolderName + "/";
                    } else {
                        baseDir = dir.getAbsolutePath() + "/" + AppEnvLite.appFolderName + "/";
                    }
                } else {
                    baseDir = "/sdcard/" + AppEnvLite.appFolderName + "/";
                }
            }
        }

        // Whichever branch chose baseDir, the folder is made here; if a plain file holds the path
        // it is deleted first so that mkdirs can succeed.
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            deleteRecursive(file);
            file.mkdirs();
        }

    }

    public static void createNoMediaFile(String folder) {
        // An empty .nomedia file in a folder tells the Android media scanner to skip it, so images
        // kept there stay out of galleries.
        String path = folder + File.separator + ".nomedia";
        createFileIfAbsent(path);
    }

    public static void createFileIfAbsent(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                // createNewFile fails when the parent folder is missing; the IOException is
                // printed and swallowed, so callers get no signal.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        return GlobalFunctionsLite.makeDirs(path);
    }

    /**
     * Same body as ensureDirExists below; the result of mkdirs is ignored.
     */
    public static void createDirIfAbsent(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void ensureDirExists(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean isDirExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                return true;
            }
            return false;
        }
    }

    public static void deleteRecursive(File file) {
        // A null or missing file is a no-op.
        if (file == null || !file.exists()) {
            return;
        }

        // Children go first because File.delete() removes only empty directories; listFiles
        // returns null on an I/O error, and the directory's own delete then fails without notice.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.exists()) {
                        deleteRecursive(f);
                    }
                }
            }
        }
        // The result of delete() is dropped, so callers cannot tell whether the removal worked.
        file.delete();
    }

    public static boolean isDirNotEmpty(String path) {
        File file = new File(path);
        // A missing path or a plain file gives false, because isDirectory is checked before list()
        // is called.
        return file.isDirectory() && file.list().length > 0;
    }

    /**
     * Path-string form of deleteRecursive(File): recurses on each child's absolute path and
     * deletes the node itself last.
     */
    public static void deleteRecursive(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                File[] subFiles = file.listFiles();
                if (subFiles != null && subFiles.length > 0) {
                    for (File f : subFiles) {
                        deleteRecursive(f.getAbsolutePath());
                    }
                }
            }
        }
        file.delete();
    }

    public static boolean fileExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Always writes JPEG at quality 100 whatever the file's extension; the parent folder must
     * already exist, or opening the stream fails and the error is printed.
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        if (TextUtils.isEmpty(fileName))
            return;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // After a successful compress the bitmap is recycled, so callers must not draw or
            // reuse it; if compress throws, this step is skipped and the bitmap stays usable.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Reads the whole file into memory in 1 KB chunks; a missing file or a failed read returns
     * null, while an empty file returns an empty array.
     */
    public static byte[] readFileBytes(String file) {
        try {
            File fileInfo = new File(file);
            FileInputStream inputStream = new FileInputStream(fileInfo);
            byte[] bytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }

            inputStream.close();
            out.close();
            bytes = out.toByteArray();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Makes missing parent folders, then overwrites the file in full; true only once all bytes are
     * written and the stream is closed. A path with no parent makes getParentFile() null, the
     * exception is caught and the result is false.
     */
    public static boolean writeBytesToFile(String file, byte[] data) {
        boolean ok = false;
        try {
            FileOutputStream out;
            File fileInfo = new File(file);
            if (!fileInfo.getParentFile().exists()) {
                fileInfo.getParentFile().mkdirs();
            }
            if (!fileInfo.exists()) {
                fileInfo.createNewFile();
            }

            out = new FileOutputStream(fileInfo);
            out.write(data);

            out.close();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Encodes with the platform default charset; with append false any old content is replaced. No
     * folders are made, so the parent must already exist.
     */
    public static void writeStringToFile(String fileName, String content, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName, append);
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFileName(String path) {
        // File.getName gives the last path segment: "/a/b/c.jpg" gives "c.jpg", and "/a/b/" gives
        // "b".
        return new File(path).getName();
    }

    public static void scanMediaFile(String path) {
        // Asks the media scanner to index the file so it shows in galleries; the listener does
        // nothing, so callers are never told when the scan ends.
        MediaScannerConnection.scanFile(AppEnvLite.getContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    public static boolean copyFile(String sourceFileName, String targetFileName) {
        return copyFile(new File(sourceFileName), new File(targetFileName));
    }

    /**
     * Makes the target's parent folder and file, then streams the source across in 1 KB chunks. If
     * the source is missing, the target is created first and then deleted in finally, and false is
     * returned.
     */
    public static boolean copyFile(File source, File target) {
        boolean ok = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            if (!target.exists()) {
                target.createNewFile();
            }
            out = new FileOutputStream(target);
            in = new FileInputStream(source);
            DataInputStream dis = new DataInputStream(in);
            DataOutputStream dos = new DataOutputStream(out);
            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = dis.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            // Closing here before ok is set means a failed close counts as a failed copy;
            // closeQuietly in finally closes again, which has no effect on an already closed file
            // stream.
            out.close();
            in.close();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // A failed copy leaves no half-written target behind; this also removes a target that
            // existed before the call.
            if (!ok) {
                target.delete();
            }
        }

        return ok;
    }

    /**
     * Close errors are printed, not rethrown, so a finally block can close several streams one
     * after another.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缓存截屏图片
     */
    public static String getShareScreenPath(Context context) {
        // .nomedia is written here only when the folder is first made; getPhotoDir also writes it
        // on each call.
        String dir = getPhotoDir(context);
        final File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            createNoMediaFile(dir);
        }
        // One fixed name, so each new screenshot overwrites the last one.
        return dir + File.separator + "sharescreen.jpg";
    }

    public static String createPhotoFile(Context context) {
        // Named by millisecond timestamp, so two calls in the same millisecond return the same
        // path.
        String scFileName = System.currentTimeMillis() + ".jpg";
        String photoPath = getPhotoDir(context) + File.separator + scFileName;
        if (photoPath != null) {
            File f = new File(photoPath);
            File pf = new File(f.getParent());
            if (!pf.exists()) {
                pf.mkdirs();
            }
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photoPath;
    }

    public static String getPhotoDir(Context context) {
        // getBaseDir already ends with "/", so this gives "<base>photo" with no trailing
        // separator; callers add File.separator themselves, as createPhotoFile does.
        String dir = getBaseDir() + "photo";
        File photodir = new File(dir);
        if (!photodir.exists()) {
            photodir.mkdirs();
        }
        createNoMediaFile(dir);
        return dir;
    }

    public static String getTempDir() {
        // Unlike getPhotoDir, this result keeps a trailing "/".
        String dir = getBaseDir() + "temp/";
        File tmpDir = new File(dir);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        createNoMediaFile(dir);
        return dir;
    }

    /**
     * h5内目录
     */
    public static String getH5Dir() {
        String dir = getBaseDir() + "h5" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    /**
     * h5-图片缓存
     */
    public static String getH5ImageCacheDir() {
        // Same h5 folder as getH5Dir, with imagecache below it.
        String dir = getBaseDir() + "h5" + File.separator + "imagecache" + File.separator;
        GlobalFunctionsLite.ensureDir(dir);
        return dir;
    }

    public static String getCaptureDir(Context context) {
        String dir;
        // Mounted external storage picks the external cache dir, otherwise the internal cache;
        // .nomedia is written only when the folder is made here.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir() + File.separator + "capture";
        } else {
            dir = context.getCacheDir() + File.separator + "capture";
        }
        File photodir = new File(dir);
        if (!photodir.exists()) {
            photodir.mkdirs();
            createNoMediaFile(dir);
            return dir + File.separator;
        }
        return dir + File.separator;
    }

    public static String getStickerDir() {
        String result = getBaseDir() + "sticker" + File.separator;
        ensureDirExists(result);
        return result;
    }

    public static String getAudioDir() {
        String result = getBaseDir() + "audio" + File.separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getAudioReportDir() {
        String result = getBaseDir() + "audioReport" + File.separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    public static String getConfigDir() {
        String result = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + "config" + File.separator;
        GlobalFunctionsLite.ensureDir(result);
        return result;
    }

    /**
     * Copies until end of stream in 4 KB chunks and neither flushes nor closes either stream, so
     * the caller owns both; if either is null, nothing is copied.
     */
    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        if (is == null || os == null)
            return;

        byte[] buffer = new byte[4096];
        int io = -1;
        while ((io = is.read(buffer)) != -1) {
            os.write(buffer, 0, io);
        }
    }

    /**
     * Makes the target file if needed and copies the asset into it in 1 KB chunks; true on
     * success, false on any exception. The target's parent folder must already exist.
     */
    public static boolean copyAssetToFile(Context context, String assetFileName, String targetFileName) {
        boolean ok = false;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File target = new File(targetFileName);
            if (!target.exists()) {
                target.createNewFile();
            }

            out = new FileOutputStream(target.getAbsolutePath());
            in = context.getAssets().open(assetFileName);
            if (in.available() == target.length()) {
                ok = true;
            } else {
                int c = -1;
                byte[] buffer = new byte[1024];
                while ((c = in.read(buffer)) > 0) {
                    out.write(buffer, 0, c);
                }
                out.flush();
                ok = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ok;
    }

    /**
     * Copies an asset path into targetDirName recursively: a name that lists children is treated
     * as a folder and walked, otherwise it is opened and written as a file. A trailing separator
     * is stripped from both arguments first, and an empty or "/" asset name means the asset root.
     */
    public static void copyAssetsDir(Context context, String assetFileName, String targetDirName) {
        if (TextUtils.isEmpty(targetDirName)) {
            return;
        }
        if (targetDirName.endsWith(separator)) {
            targetDirName = targetDirName.substring(0, targetDirName.length() - 1);
        }

        if (TextUtils.isEmpty(assetFileName) || assetFileName.equals(separator)) {
            assetFileName = "";
        } else if (assetFileName.endsWith(separator)) {
            assetFileName = assetFileName.substring(0, assetFileName.length() - 1);
        }

        AssetManager assets = context.getAssets();
        try {
            File dir = new File(targetDirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String[] subFiles = assets.list(assetFileName);
            // AssetManager.list returns an empty array for a plain file, which is how the
            // single-file case below is detected.
            if (subFiles.length > 0) {
                for (String file : subFiles) {
                    String subAssetFileName = file;
                    if (!TextUtils.isEmpty(assetFileName)) {
                        subAssetFileName = assetFileName + separator + file;
                    }
                    // Each child is tested the same way: if it has children it is a folder copied
                    // by recursion, if it has none it is a file written directly.
                    String[] subSubFiles = assets.list(subAssetFileName);
                    if (!TextUtils.isEmpty(subAssetFileName) && subSubFiles.length > 0) {
                        copyAssetsDir(context, subAssetFileName, targetDirName + separator + file);
                    } else {
                        InputStream is = assets.open(subAssetFileName);
                        // writeStreamToFile skips files that already exist, so copying again into
                        // the same folder keeps the old contents.
                        writeStreamToFile(targetDirName + separator + file, is);
                    }
                }
            } else {
                InputStream is = assets.open(assetFileName);
                String shortname = assetFileName;
                if (shortname.contains(separator)) {
                    // The substring keeps the separator itself, so "a/b.txt" gives "/b.txt".
                    shortname = shortname.substring(shortname.lastIndexOf(separator), shortname.length());
                }

                writeStreamToFile(targetDirName + separator + shortname, is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the stream to a new file only when nothing exists at targetFileName; the stream is
     * closed in every case, even when nothing is written.
     */
    public static void writeStreamToFile(String targetFileName, InputStream is) {
        File file = new File(targetFileName);
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                out = new FileOutputStream(file);
                // a zero-length buffer would make read() return 0 forever
                byte[] tmp = new byte[Math.max(is.available(), 1024)];
                int c;
                while ((c = is.read(tmp)) != -1) {
                    out.write(tmp, 0, c);
                }

                out.flush();
                out.close();
                is.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            closeQuietly(is);
        }

    }


    /**
     * Reads the zip with ZipInputStream and writes each entry below destPath, making folders as
     * needed; any Throwable gives false and leaves whatever was already extracted in place.
     */
    public static boolean unzipFile(String source, String destPath) {
        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(source));
            ZipEntry entry;
            String name;
            // isInsideDir compares canonical paths, so an entry such as "../x" that resolves
            // outside destPath is skipped.
            File destDir = new File(destPath);
            while ((entry = is.getNextEntry()) != null) {
                name = entry.getName();
                // skip entries that would escape the destination folder
                if (!isInsideDir(destDir, new File(destPath + File.separator + name))) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // Directory entry names end with "/", which is trimmed here: "res/img/"
                    // becomes "res/img".
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(destPath + File.separator + name);
                    folder.mkdirs();
                } else {
                    // Zip entry names use "/" on every platform, so the parent folder is found by
                    // the last "/".
                    int index = name.lastIndexOf("/");
                    if (index != -1) {
                        String folderStr = destPath + File.separator
                                + name.substring(0, index);
                        File folder = new File(folderStr);
                        if (!folder.isDirectory()) {
                            folder.mkdirs();
                        }
                    }

                    File file = new File(destPath + File.separator + name);
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // is.read returns data only for the current entry and -1 at its end; the
                        // next getNextEntry call moves on to the following entry.
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            fos.flush();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
            is.close();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }

        return false;
    }

    /**
     * Uses zip4j to extract every entry into entryDest; any exception gives false.
     */
    public static boolean extractZipFile(String zipFile, String entryDest) {
        boolean ok = false;
        try {
            ZipFile zf = new ZipFile(zipFile);
            zf.extractAll(entryDest);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Extracts every entry under destPathDir, first removing prefixToRemove from names that start
     * with it: prefix "pkg/" turns "pkg/a/b.png" into "a/b.png". Entry names are read as UTF-8.
     */
    public static boolean extractZipWithPrefix(final String zipFile, final String destPathDir,
                                               final String prefixToRemove) {
        boolean ok = false;
        try {

            ZipFile zf = new ZipFile(zipFile);
            zf.setFileNameCharset("utf-8");

            List headerList = zf.getFileHeaders();
            File destDir = new File(destPathDir);

            for (int i = 0; i < headerList.size(); ++i) {
                FileHeader fh = (FileHeader) headerList.get(i);
                String newName = fh.getFileName();
                if (!TextUtils.isEmpty(prefixToRemove) && newName.startsWith(prefixToRemove)) {
                    newName = newName.substring(prefixToRemove.length());
                }
                // The check runs after the prefix is removed, on the name that will actually be
                // written.
                if (!isInsideDir(destDir, new File(destPathDir + File.separator + newName))) {
                    continue;
                }
                // Passing newName as the last argument writes the entry under its shortened name
                // instead of the one stored in the zip.
                zf.extractFile(fh, destPathDir, null, newName);
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The added separator stops
     * "/data/out2" from matching base "/data/out", and the base itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Decompresses the gzip bytes fully in memory, 256 bytes at a time, then decodes them with
     * charset; corrupt data or an unknown charset name throws IOException to the caller.
     */
    public static String gunzipToString(byte[] gzip, String charset) throws IOException {
        ByteArrayInputStream bais = null;
        GZIPInputStream gzin = null;
        ByteArrayOutputStream baos = null;
        byte[] buf = new byte[256];
        int num;
        try {
            baos = new ByteArrayOutputStream();
            bais = new ByteArrayInputStream(gzip);
            gzin = new GZIPInputStream(bais);
            // GZIPInputStream.read returns -1 at the end of the data; the ">= 0" test keeps
            // looping on a zero-byte read.
            while ((num = gzin.read(buf)) >= 0) {
                baos.write(buf, 0, num);
            }
            return baos.toString(charset);
        } finally {
            baos.close();
            if (bais != null) {
                bais.close();
            }
            if (gzin != null) {
                gzin.close();
            }
        }
    }

    /**
     * Reads the whole file with FileReader's default charset and keeps line breaks, unlike
     * readFileAsString. A read error returns whatever was read up to that point, and an
     * OutOfMemoryError on a huge file returns "".
     */
    public static String readTextFile(String fileName) {
        try {
            File file = new File(fileName);
            StringBuilder fileContents = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));

                char[] buf = new char[1024];
                int num;
                while ((num = reader.read(buf)) != -1) {
                    fileContents.append(buf, 0, num);
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return fileContents.toString();
        } catch (OutOfMemoryError err) {
            return "";
        }

    }
}
