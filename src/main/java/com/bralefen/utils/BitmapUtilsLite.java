/*
 * Static helpers that decode images from files, streams and resources, turn them upright using
 * EXIF or picture-degree data, scale, crop, flip, rotate and layer bitmaps, and write them out as
 * JPEG or PNG. Decoding goes through BitmapFactory, with any rotation applied afterwards through a
 * Matrix and createBitmap. Saving mostly ends in writeBitmapFile, writeBitmapJpeg or
 * saveBitmapToDisk. Several methods recycle the bitmaps they are given, so a caller must not touch
 * an input after handing it to one of those. Failures are swallowed and reported as null, an empty
 * string or false rather than thrown.
 */
package com.bralefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.ninepatch.NinePatchChunk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Bitmap 操作的 工具类
 */
public class BitmapUtilsLite {

    public static int defaultWidth;
    public static int defaultHeight;

    /**
     * True only for a non-null bitmap that has not been recycled; the save paths use it as their
     * guard before calling compress.
     */
    public static boolean isBitmapAvailable(Bitmap bm){
        new StringBuilder().append("isBitmapAvailable:bitmap:").append(bm);
        if(bm != null && !"".equals(bm) && !bm.isRecycled()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Recycles only a live bitmap, so passing null or an already recycled bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap bm) {
        if ((bm != null) && (!bm.isRecycled())) {
            bm.recycle();
        }
    }

    /**
     * Crops a portrait image to a centred square and saves it beside the source as "square_" plus
     * the file name. A landscape image returns "" and a square one returns the original path with
     * nothing written. Example: 600x1000 gives y = (1000 - 600) / 2 = 200, so rows 200 to 799 are
     * kept. isCut is passed down as the JPEG flag: true writes JPEG, false writes PNG.
     */
    public static String makeSquareImage(String path, boolean isCut) {
        if(TextUtils.isEmpty(path)) {
            return "";
        }
        String destPath;
        try {

            Bitmap bitmap = loadBitmapFromFilePath(path);
            if(!isBitmapAvailable(bitmap)) {
                return "";
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w > h) {
                return "";
            }else if (w == h) {
                return path;
            }

            int y = (h - w)/2;
            bitmap = Bitmap.createBitmap(bitmap, 0, y, w, w);
            File def = new File(path);
            // A path with no parent directory makes getParentFile return null; the resulting
            // exception is caught below and turned into "".
            String defPath = def.getParentFile().getAbsolutePath();
            String defName = def.getName();

            destPath = defPath + File.separator + "square_" + defName;
            saveBitmapToPathDefaultQuality(destPath, bitmap, isCut);
            // The save chain returns nothing, so success is judged only by whether the target file
            // now exists.
            if (!new File(destPath).exists()) {
                return "";
            }
        }catch (Throwable t) {
            return "";
        }

        return destPath;

    }


    /**
     * Returns a rotated copy and recycles the input. If the input is null or createBitmap runs out
     * of memory, it returns the input unchanged. A positive angle rotates clockwise, and the
     * filter flag smooths the resampled pixels.
     */
    public static Bitmap rotateBitmap(Bitmap in_Bitmap, int angle) {

        Bitmap out_Bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            if (in_Bitmap != null) {
                out_Bitmap = Bitmap.createBitmap(in_Bitmap, 0, 0, in_Bitmap.getWidth(), in_Bitmap.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError e) {
        }

        if (out_Bitmap == null) {
            out_Bitmap = in_Bitmap;
        }

        // Recycles only when a distinct bitmap came back, so a caller that receives the same
        // instance can still use it. With a null input both references are null, and recycle is
        // never reached.
        if (in_Bitmap != out_Bitmap) {
            in_Bitmap.recycle();
        }

        return out_Bitmap;
    }


    /**
     * Replaces any existing file at storePath. JPEG is written at a fixed quality of 80 and PNG at
     * 100. When compress returns false or anything throws, the partial file is deleted, so a
     * file's presence means a complete write.
     */
    public static void saveBitmapToDisk(File storePath, Bitmap bm, int quality, boolean isJpg) {
        new StringBuilder().append("saveBitmapToDisk:isBitmapAvailable:").append(isBitmapAvailable(bm));
        if(!isBitmapAvailable(bm)){
            return ;
        }

        if (storePath.exists()) {
            storePath.delete();
        }

        try {
            FileOutputStream fout = new FileOutputStream(storePath);
            boolean written;
            if(isJpg){
                written = bm.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            }else{
                //png 压缩率会失效但是会保留透明度 ,100代表不做压缩，仅仅进行了保留透明度的压缩
                written = bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
            }
            fout.flush();
            fout.close();
            if (!written) {
                storePath.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            storePath.delete();
        }
    }

    /**
     * Returns silently when the bitmap is unusable or the path is empty; no file is touched in
     * either case.
     */
    public static void saveBitmapToPath(String path, Bitmap bitmap, int quality, boolean isJpeg){
        if(!isBitmapAvailable(bitmap)){
            return;
        }
        if(TextUtils.isEmpty(path)){
            return ;
        }

        File f = new File(path);
        BitmapUtilsLite.saveBitmapToDisk(f, bitmap, quality, isJpeg);
    }


    /**
     * isCut is forwarded as the JPEG-or-PNG choice, so true writes JPEG and false writes PNG.
     */
    public static void saveBitmapToPathDefaultQuality(String path, Bitmap bitmap, boolean isCut){
        saveBitmapToPath(path,bitmap, 1, isCut);
    }

    /**
     * 将原始图片按指定质量保存在指定位置, 并转换为jpeg, 保存后回收原始图片
     * @param widthXheight 压缩质量
     * @return 是否成功
     */
    public static boolean saveBitmapToJpegWithQuality(Bitmap originBitmap, int widthXheight, String saveFilePath) {
        if (originBitmap == null || TextUtils.isEmpty(saveFilePath)) {
            return false;
        }

        int oWidth = originBitmap.getWidth();
        int oHeight = originBitmap.getHeight();
        boolean result = false;

        try {
            // The int reaches compress as the quality value. The true flag makes writeBitmapFile
            // recycle originBitmap once the stream has closed, even when compress returned false.
            result = writeBitmapFile(originBitmap, new File(saveFilePath), widthXheight, true, Bitmap.CompressFormat.JPEG);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    /**
     * Writes at a fixed quality of 80 in the given format; PNG output is lossless, so that value
     * has no effect on PNG. isRecycleSource decides whether the source is recycled after the
     * write.
     */
    public static boolean saveBitmapWithFormat(Bitmap originBitmap, String saveFilePath, boolean isRecycleSource, Bitmap.CompressFormat format) {
        if (originBitmap == null || TextUtils.isEmpty(saveFilePath)) {
            return false;
        }

        int oWidth = originBitmap.getWidth();
        int oHeight = originBitmap.getHeight();
        boolean result = false;


        try {
            result = writeBitmapFile(originBitmap, new File(saveFilePath), 80, isRecycleSource, format);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    /**
     * 根据指定的height 缩放图片
     * @param validHeight 图片有效的高度
     */
    public static Bitmap scaleBitmapToHeight(Bitmap bitmap, float validHeight) {
        if(!isBitmapAvailable(bitmap)){
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scale = (float)validHeight / h;
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Same uniform scaling keyed on width, but with no availability check, so a null bitmap throws
     * NullPointerException. Example: 1000x500 with validWidth 250 gives a 250x125 result.
     */
    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, float validWidth) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scale = (float)validWidth / w;
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }



    /**
     * Writes JPEG at quality 80 and recycles the bitmap. saveFilePath must not be null, because
     * new File(null) throws before any write.
     */
    public static boolean saveBitmapToJpegFile(Bitmap originBitmap, String saveFilePath) {
        return writeBitmapFile(originBitmap, new File(saveFilePath), 80, true, Bitmap.CompressFormat.JPEG);
    }



    /**
     * Builds an ARGB_8888 canvas the size of starBadge and draws starBadge, then giftIcon at the
     * origin, then starGiftBg. Each later layer covers the earlier ones. starGiftBg is placed so
     * its bottom edge sits 10 px above the badge's bottom: a 120 px badge with a 30 px background
     * gives y = 80. All three inputs are recycled. If any input is null, null is returned and none
     * is recycled.
     */
    public static Bitmap overlayBitmaps(Bitmap giftIcon, Bitmap starGiftBg, Bitmap starBadge){
        if(giftIcon == null || starGiftBg == null || starBadge == null){
            return null;
        }

        Bitmap merge = Bitmap.createBitmap(starBadge.getWidth(), starBadge.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merge);
        canvas.drawBitmap(starBadge, 0, 0, null);
        canvas.drawBitmap(giftIcon, 0, 0, null);
        canvas.drawBitmap(starGiftBg, 0, starBadge.getHeight() - starGiftBg.getHeight() - 10, null);

        canvas.save();
        canvas.restore();

        giftIcon.recycle();
        starGiftBg.recycle();
        starBadge.recycle();

        return merge;
    }

    /**
     * Writes JPEG at quality 50 and then recycles the bitmap whether or not the write succeeded.
     */
    public static boolean saveBitmapAndRecycle(Bitmap bitmap, File saveFile) {

        boolean result = writeBitmapJpeg(bitmap, saveFile);
        if ((bitmap != null) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return result;
    }

    /**
     * 所有保存文件为 jpg 的格式 保存后会自动回收bitmap对象
     * @return 是否成功
     */
    public static boolean saveJpegAndRecycle(Bitmap bitmap, File saveFile,int quality) {
        if(bitmap == null){
            return false;
        }
        // writeBitmapWithFormat recycles the bitmap once its stream opens and closes. The
        // isRecycled check below covers the case where the file never opened and the bitmap is
        // still live.
        boolean result = writeBitmapWithFormat(bitmap, saveFile, quality, Bitmap.CompressFormat.JPEG);
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }

        return result;
    }

    /**
     * Reads the whole stream and decodes it with EXIF rotation applied. The result is saved as
     * JPEG at quality 50 and then recycled. Returns false when nothing could be decoded. The
     * stream is read to its end but not closed here.
     */
    public static boolean saveStreamAsJpeg(InputStream inputStream, String targetPath) {
        boolean result = false;
        Bitmap bitmap = decodeStreamWithExif(inputStream);
        if(bitmap != null && !bitmap.isRecycled()){
            result = BitmapUtilsLite.saveBitmapAndRecycle(bitmap, new File(targetPath));
        }

        return result;
    }

    /**
     * Writes JPEG at a fixed quality of 50 and never recycles the bitmap. An IOException, such as
     * a missing parent directory, gives false. The finally block closes the stream on every path.
     */
    public static boolean writeBitmapJpeg(Bitmap bitmap, File dest) {
        boolean result = false;

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dest);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            outputStream.close();
        } catch (IOException e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The int named width is the compression quality. The bitmap is always requested to be
     * recycled after the write.
     */
    public static boolean writeBitmapWithFormat(Bitmap bitmap, File dest, int width, Bitmap.CompressFormat format) {
        boolean result = writeBitmapFile(bitmap, dest, width, true, format);

        return result;
    }

    /**
     * Compresses to dest, with the int used as quality (0 to 100). Recycling happens in finally
     * only when the stream was opened and its last close succeeded. If the FileOutputStream
     * constructor fails, the bitmap stays live and the result is false. A null bitmap returns
     * false before any file is created.
     */
    public static boolean writeBitmapFile(Bitmap bitmap, File dest, int width, boolean isRecycle, Bitmap.CompressFormat format) {
        boolean result = false;
        if(bitmap == null) {
            return result;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dest);
            result = bitmap.compress(format, width, outputStream);
            outputStream.close();
        } catch (IOException e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    if(isRecycle) {
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Opens the file, decodes it, then rotates by the degrees GlobalFunctionsLite.getPictureDegree
     * reports for the same path. A file that can't be opened gives null. If decoding gave null and
     * a rotation is needed, the exception is caught and null is returned. If only the rotation
     * fails, the unrotated bitmap is returned.
     */
    public static Bitmap loadBitmapFromPath(String fileName) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(fileName);
        } catch (Throwable t) {
        }

        if (fileInputStream == null)
            return null;

        bitmap = decodeBitmapFromStream(fileInputStream);
        int rotate = GlobalFunctionsLite.getPictureDegree(fileName);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Throwable t) {
            }
        }
        try {
            fileInputStream.close();
        } catch (Exception ex) {

        }

        return bitmap;
    }

    /**
     * Same flow as loadBitmapFromPath, but decoded with inSampleSize set to reqiredScale. Example:
     * 4 on a 4000x3000 image decodes to 1000x750 before any rotation.
     */
    public static Bitmap loadSampledBitmap(String fileName, int reqiredScale) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fileName);
        } catch (Throwable t) {

        }

        if (fileInputStream == null)
            return null;

        bitmap = decodeSampledStream(fileInputStream, reqiredScale);
        int rotate = GlobalFunctionsLite.getPictureDegree(fileName);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Throwable t) {

            }

        }
        try {
            fileInputStream.close();
        } catch (Exception ex) {

        }

        return bitmap;

    }

    /**
     * Decodes with the purgeable and input-shareable options. Any Throwable, including
     * OutOfMemoryError, gives null. The stream is neither reset nor closed.
     */
    public static Bitmap decodeBitmapFromStream(InputStream inputStream) {

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        } catch (Throwable t) {
        }
        return bitmap;
    }

    /**
     * inSampleSize shrinks each side by the given factor; values of 1 or less decode at full size.
     * BitmapFactory uses powers of two, so 3 acts as 2.
     */
    public static Bitmap decodeSampledStream(InputStream is, int scale) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = scale;

        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Throwable t) {
        }

        return bitmap;
    }

    /**
     * Reads only the image bounds. When the file can't be opened, readBitmapSize receives null and
     * 0x0 is returned. The stream is closed afterwards if it was opened.
     */
    public static BitmapWH getBitmapSize(String fileName) {

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fileName);
        } catch (Throwable t) {
        }

        BitmapWH bitmapWH = readBitmapSize(fileInputStream);

        try {
            if (fileInputStream != null)
                fileInputStream.close();
        } catch (Exception ex) {

        }

        return bitmapWH;
    }

    /**
     * Plain width and height holder. 0 means no stream was available, and a negative value means
     * the decoder could not read the bounds.
     */
    public static class BitmapWH {
        public int width;
        public int height;
    }

    /**
     * 水平翻转
     */
    public static Bitmap flipBitmapHorizontal(Bitmap bitmap) {

        if(bitmap != null) {
            Matrix flip = new Matrix();
            flip.setScale(-1f, 1f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, true);
        }
        return bitmap;
    }

    /**
     * Turns on the view's drawing cache and returns that cache. The bitmap belongs to the view, so
     * the caller should not recycle it while the view uses it. It can be null for a view that has
     * no size yet.
     */
    public static Bitmap getViewDrawingCache(View view) {

        Bitmap bitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            bitmap = view.getDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. A view with zero width or
     * height makes createBitmap throw, so the view must already be laid out.
     */
    public static Bitmap captureView(View v) {

        Bitmap bitmap = Bitmap
                .createBitmap(v.getWidth(), v.getHeight(),
                        Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    /**
     * Decodes with inSampleSize clamped to at least 1 and rotates using EXIF read from the same
     * bytes. It then shrinks by one uniform factor and writes JPEG at the given quality to a new
     * file from FileUtilsLite.createPhotoFile. Returns that path, or null on any failure. If width
     * exceeds maxWidth the factor is maxWidth / w, otherwise maxHeight / h. Example: 2000x1500
     * with maxWidth 1080 gives 0.54 and 1080x810. Example: 800x1600 with maxHeight 1280 gives 0.8
     * and 640x1280.
     */
    public static String cropAndCompressToFile(InputStream inputStream, int scale, int maxWidth, int maxHeight, int quality) {

        int compressScale = (scale < 1) ? 1 : scale;

        String output = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = compressScale;
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        boolean result = false;
        try {
            //rotate exif info
            byte[] data = readStreamBytes(inputStream);
            // Buffering the stream into bytes lets both the decoder and ExifInterface read the
            // same data, which a one-pass stream would not allow.
            bitmap = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions), getExifRotationFromStream(new ByteArrayInputStream(data)));

            if(bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                float scaleValue = w > maxWidth ? (maxWidth * 1f / w): (maxHeight * 1f / h);
                // Only factors below 1 are applied, so small images are never enlarged.
                if(scaleValue < 1f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleValue, scaleValue);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                }

            }

            output = FileUtilsLite.createPhotoFile(AppEnvLite.getApplication());

            File file = new File(output);
            fos = new FileOutputStream(file);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Throwable e) {
            e.printStackTrace();
            output = null;
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException exx) {
                    exx.printStackTrace();
                }
            }
            // The final bitmap is recycled on every path, so only the file path leaves this
            // method.
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
        new StringBuilder().append("crop file end. result:").append(result);

        return output;
    }

    /**
     * Returns a bitmap the size of the input in which only a centred circle of the source is kept;
     * a null input returns null.
     */
    public static Bitmap cropToSquare(Bitmap bitmap){
        Bitmap result;
        if (bitmap == null){
            result = bitmap;
        }else {
            result = cropRoundedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
        }

        return result;
    }

    @NonNull
    public static Bitmap cropRoundedBitmap(Bitmap bitmap, int width, int height) {

        int top = 0;
        int bottom = height;
        int left = 0;
        int right= width;
        // Integer division happens before the conversion to float, so an odd side such as 201
        // gives a radius of 100.
        float radius = height / 2;
        if(width > height){
            left = (width - height) / 2;
            right = left + height;
        }else if(height > width){
            top = (height - width) / 2;
            bottom = top + width;
            radius = width / 2;
        }
        final Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // Under SRC_IN only the alpha of this colour matters; its RGB never appears in the output.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(left, top, right, bottom);

        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Treats the file as 480 dpi and scales it to the device density. Example: a 960x960 image on
     * a 320 dpi screen decodes to 640x640. Returns null when the file can't be decoded.
     */
    public static Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 480;
        options.inTargetDensity = AppEnvLite.getApplication().getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    /**
     * Decodes with the same 480 dpi density scaling and wraps the result with
     * NinePatchChunk.createNinePatchDrawable. Returns null when decoding fails.
     */
    public static Drawable loadNinePatchDrawable(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 480;
        options.inTargetDensity = AppEnvLite.getApplication().getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        Drawable drawable = null;
        if(bitmap != null && !bitmap.isRecycled()) {
            drawable = NinePatchChunk.createNinePatchDrawable(AppEnvLite.getApplication(), bitmap, "createChunk");
        }

        return drawable;
    }

    /**
     * Decodes a raw resource as ARGB_8888. Opening through openRawResource means no density
     * scaling is applied. Only ArrayIndexOutOfBoundsException and OutOfMemoryError are caught; an
     * unknown resId throws Resources.NotFoundException to the caller.
     */
    public static Bitmap decodeResourceBitmap(Context context, int resId) {
        Bitmap bitmap = null;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;

        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            bitmap =  BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
        } catch (ArrayIndexOutOfBoundsException exception) {
            exception.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF orientations and 0 otherwise, including on a
     * read error. The stream is consumed.
     */
    public static int getExifRotationFromStream(InputStream inputStream) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(inputStream);
            rotate = exifOrientationToDegrees(rotate, exifInterface);
        } catch (IOException imageError) {
            imageError.printStackTrace();
        }
        return rotate;
    }

    /**
     * Path-based variant of the stream lookup: 0 when the file can't be read or has no rotation
     * tag.
     */
    public static int getExifRotationFromPath(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            rotate = exifOrientationToDegrees(rotate, exifInterface);
        } catch (IOException imageError) {
            imageError.printStackTrace();
        }
        return rotate;

    }

    /**
     * Decodes with default options. A missing file, an IOException or OutOfMemoryError gives null.
     * The finally block closes the stream even after the early return. A null file throws
     * NullPointerException.
     */
    public static Bitmap loadBitmapFromFile(File file) {

        FileInputStream fis = null;
        try {
            if(file.exists()) {
                Bitmap bitmap = null;
                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);

                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    public static Bitmap loadBitmapFromFilePath(String path) {
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        return loadBitmapFromFile(new File(path));
    }

    /**
     * Uses the allocation size, which can exceed the pixel size when a bitmap's memory has been
     * reused. Example: a fresh ARGB_8888 100x100 bitmap reports 40000. Null or recycled gives 0.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        int byteCount = 0;
        if(bitmap != null && !bitmap.isRecycled()) {
            byteCount = bitmap.getAllocationByteCount();
        }
        return byteCount;
    }

    @NotNull
    public static BitmapWH readBitmapSize(InputStream readStream) {
        BitmapWH bitmapWH = new BitmapWH();
        bitmapWH.height = 0;
        bitmapWH.width = 0;

        if (readStream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeStream(readStream, null,
                    options);
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmapWH.height = options.outHeight;
            bitmapWH.width = options.outWidth;
        }

        new StringBuilder().append("---w:").append(bitmapWH.width).append(", h:").append(bitmapWH.height);

        return bitmapWH;
    }

    /**
     * A missing orientation tag falls back to ORIENTATION_NORMAL, which leaves the passed-in
     * rotate unchanged. Mirrored and transposed orientations also fall through to it.
     */
    private static int exifOrientationToDegrees(int rotate , ExifInterface exifInterface) {
        int exifRotation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (exifRotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        return rotate;
    }


    /**
     * Reads bounds only by path and returns them as a Point. A width or height of 0 or less means
     * nothing was decoded.
     */
    public static Point getImageDimensions(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        Point point = new Point(options.outWidth, options.outHeight);
        return point;
    }

    /**
     * Scales each axis on its own, so the aspect ratio can change. Example: 200x100 to 100x100
     * uses 0.5 horizontally and 1 vertically.
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale( (float)width/bitmap.getWidth(),  (float)height/bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the file twice, once for pixels and once for EXIF. A failed decode hands null to
     * rotateBitmap, which returns null.
     */
    public static Bitmap loadBitmapWithExifRotation(String imagePath) {
        Bitmap original = BitmapFactory.decodeFile(imagePath);
        int rotate = getExifRotationFromPath(imagePath);
        return rotateBitmap(original, rotate);
    }

    /**
     * Holds the full compressed bytes in memory so one read feeds both the decoder and the EXIF
     * lookup. Returns null when reading fails or the bytes don't decode.
     */
    public static Bitmap decodeStreamWithExif(InputStream stream) {
        byte[] data;
        try {
            data = readStreamBytes(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length);
        int rotate = getExifRotationFromStream(new ByteArrayInputStream(data));

        return rotateBitmap(original, rotate);
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The stream is left open for the caller to
     * close.
     */
    private static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = inputStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }


}
