/*
 * Static helpers that render bitmaps for animation and sharing features and manage their files on
 * disk. The drawing methods each build a fresh ARGB_8888 canvas and compose text, circular
 * avatars, digit glyphs or background images onto it. Some of them also save the result as PNG
 * through BitmapUtilsLite. loadAndWriteImage fetches a remote image through GlideImageLoader,
 * scales and saves it via writeScaledBitmap, and reports the outcome to a WriteImageListener.
 * parseAmbientConfig and buildConfigPath prepare animation config files, copyFileStream copies
 * bytes between files, buildGradientVertices turns packed colors into an interleaved float array,
 * and no state is kept between calls.
 */
package com.bralefen.ogre;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.engine.glide.BitmapLoadListener;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiSpan;
import com.bralefen.info.AniConfigInfo;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OgreUtils {
    /**
     * Receives the outcome of loadAndWriteImage; outPath is passed back unchanged whether or not
     * the write succeeded.
     */
    public interface WriteImageListener {
        void onWriteResult(boolean success, String outPath);
    }

    /**
     * Loads url asynchronously, then scales the image to scaleWidth wide and writes it as PNG to
     * outPath. Any Throwable while copying, scaling or saving reports false, and a load error also
     * reports false. When the loader delivers a null bitmap, no callback fires at all, so a caller
     * waiting on the listener gets no result. The listener may be null.
     */
    public static void loadAndWriteImage(String url, final String outPath, final int scaleWidth, final int scaleHeight, final WriteImageListener listener) {
        GlideImageLoader.Companion.getInstance().loadBitmap(AppEnvLite.getContext(), url, new BitmapLoadListener() {

            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap bitmapCopy;
                    try {
                        bitmapCopy = Bitmap.createBitmap(bitmap);
                        writeScaledBitmap(bitmapCopy, outPath, scaleWidth, scaleHeight, false);
                        if (listener != null) {
                            listener.onWriteResult(true, outPath);
                        }
                    } catch (Throwable e) {
                        if (listener != null) {
                            listener.onWriteResult(false, outPath);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onWriteResult(false, outPath);
                }
            }
        });
    }

    /**
     * Forwards all arguments unchanged to scaleAndSaveBitmap.
     */
    static void writeScaledBitmap(Bitmap bitmap, String outPath, int scaleWidth, int scaleHeight, boolean hasBg) {
        scaleAndSaveBitmap(bitmap, outPath, scaleWidth, scaleHeight, hasBg);
    }

    /**
     * Returns the key of the first action, or null when config is null, has no action list, the
     * list is empty, or its first entry is null.
     */
    public static String getFirstActionKey(AniConfigInfo config) {
        if (config != null && config.getActions() != null && !config.getActions().isEmpty()) {
            AniConfigInfo.AnimateBean animateBeans = config.getActions().get(0);
            if (animateBeans != null) {
                return animateBeans.getKey();
            }
        }
        return null;
    }

    /**
     * The first argument is parsed as JSON text, not opened as a file. The ambient file is looked
     * for first at ambientActionKey + ambientUrl + separator + the ambient name, then at
     * ambientActionKey + "ambientBake". The first one that exists has its absolute path written
     * back into the JSON, and its key is returned. Paths are built by plain concatenation, so
     * ambientActionKey needs its own trailing separator for them to fall inside that folder.
     * Returns an empty string when neither file exists or the JSON cannot be parsed.
     */
    public static String parseAmbientConfig(String fPath, String ambientActionKey, String ambientUrl) {
        String key = "";
        boolean hasAmbient = true;
        try {
            JSONObject json = new JSONObject(fPath);
            String ambient = json.optString("ambient");
            if (!TextUtils.isEmpty(ambient)) {
                File ambientFile = new File(ambientActionKey + ambientUrl + File.separator + ambient);
                if (ensureAmbientFile(ambientFile, json)) {
                    key = ambientUrl + File.separator + ambient;
                } else {
                    // Reached when the named ambient file is missing; the baked fallback is tried
                    // instead.
                    hasAmbient = ensureAmbientFile(new File(ambientActionKey + "ambientBake"), json);
                    if (hasAmbient) {
                        key = "ambientBake";
                    }
                }
            } else {
                // The JSON has no ambient name, so only the baked fallback can supply one.
                hasAmbient = ensureAmbientFile(new File(ambientActionKey + "ambientBake"), json);
                if (hasAmbient) {
                    key = "ambientBake";
                }
            }
            // The JSON is saved as animate.json under the ambientUrl folder only when no ambient
            // file was found; when one was found, the updated path stays in memory only.
            if (!hasAmbient) {
                FileUtilsLite.writeStringToFile(ambientActionKey + ambientUrl + File.separator + "animate.json", json.toString(), false);
            }
        } catch (JSONException exception) {
            LogManager.getInstance().writeLog("virtual_", "parse animate.json error" + fPath);
            exception.printStackTrace();
        }
        return key;
    }

    /**
     * Returns true only when file exists and its absolute File was stored under "ambient" in json,
     * replacing any earlier value; a null or missing file leaves json untouched.
     */
    private static boolean ensureAmbientFile(File file, JSONObject json) {
        if (file != null && file.exists()) {
            try {
                json.put("ambient", file.getAbsoluteFile());
                return true;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Draws bitmap onto a new transparent w by h canvas with one scale factor taken from the
     * widths, so the aspect ratio is kept. Example: a 400x600 source with w = 200 and h = 200
     * scales by 0.5 to 200x300, and its bottom 100 rows fall outside and are cropped. A result
     * shorter than h leaves transparent rows at the bottom. The canvas is then saved as PNG to
     * srcPath.
     */
    private static void scaleAndSaveBitmap(Bitmap bitmap, String srcPath, int w, int h, boolean hasBg) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bias = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bias);
        Matrix matrix = new Matrix();
        float powerW = (w * 1.f) / bitmap.getWidth();
        matrix.postScale(powerW, powerW);
        canvas.drawBitmap(bitmap, matrix, null);
        BitmapUtilsLite.saveBitmapWithFormat(bias, srcPath, true, Bitmap.CompressFormat.PNG);
    }

    /**
     * 复制单个文件
     *
     * @param oldPathFile 准备复制的文件源
     * @param newPathFile 拷贝到新绝对路径带文件名
     */
    public static boolean copyFileStream(File oldPathFile, File newPathFile) {
        // Returns false when the source is null or missing, or when any step throws, for example
        // on a null destination.
        try {
            if (oldPathFile != null && oldPathFile.exists()) {
                // Parent folders are created first so the output stream can open a path whose
                // directories do not exist yet.
                if (!newPathFile.getParentFile().exists()) {
                    newPathFile.getParentFile().mkdirs();
                }
                if (!newPathFile.exists()) {
                    newPathFile.createNewFile();
                }
                // Opening the output stream truncates an existing destination, so its old content
                // is replaced. Try-with-resources closes both file streams; the Data stream
                // wrappers hold no resources of their own.
                try (FileOutputStream fileOutputStream = new FileOutputStream(newPathFile);
                     FileInputStream fileInputStream = new FileInputStream(oldPathFile)) {
                    DataInputStream dataInputStream = new DataInputStream(fileInputStream);
                    DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1 KB chunks and writes only the length actually read, so the final
                    // partial chunk adds no stray bytes.
                    while ((length = dataInputStream.read(buffer)) != -1) {
                        dataOutputStream.write(buffer, 0, length);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * String form of copyFileStream; both paths are wrapped as File without checks.
     */
    public static boolean copyFile(String fromPath, String toPath) {
        return copyFileStream(new File(fromPath), new File(toPath));
    }

    /**
     * Produces 6 floats per vertex and two vertices for each entry of bounceY. Each vertex holds a
     * first coordinate, a second coordinate of -1 or 1, then red, green and blue in 0..1, and an
     * alpha of 1. Each entry thus spans the full -1..1 range at one position, and isHead mirrors
     * that position by negating it. colors must have at least as many entries as bounceY, or
     * indexing throws; extra colors are ignored.
     */
    public static float[] buildGradientVertices(int[] colors, float[] bounceY, float partV, boolean isHead) {
        float[] rgbs = new float[colors.length * 3];
        for (int i = 0; i < colors.length; i++) {
            int colorData = colors[i];
            // Only the low 24 bits are read, so any alpha in the packed color is dropped.
            float red = (colorData >> 16) & 0xff;
            float green = (colorData >> 8) & 0xff;
            float blue = colorData & 0xff;
            // The second color is blended from the first toward its own value by partV, using
            // color 0, which is already stored when i is 0. Both branches give the same value,
            // because red - (red - r0)(1 - p) expands to r0 + (red - r0)p. Example: r0 = 0, red =
            // 200 and partV = 0.25 give 50 either way.
            if (i == 1) {
                if (isHead) {
                    rgbs[i * 3] = red - (red - rgbs[0]) * (1 - partV);
                    rgbs[i * 3 + 1] = green - (green - rgbs[1]) * (1 - partV);
                    rgbs[i * 3 + 2] = blue - (blue - rgbs[2]) * (1 - partV);
                } else {
                    rgbs[i * 3] = rgbs[0] + (red - rgbs[0]) * partV;
                    rgbs[i * 3 + 1] = rgbs[1] + (green - rgbs[1]) * partV;
                    rgbs[i * 3 + 2] = rgbs[2] + (blue - rgbs[2]) * partV;
                }
            } else {
                rgbs[i * 3] = red;
                rgbs[i * 3 + 1] = green;
                rgbs[i * 3 + 2] = blue;
            }
        }
        // Layout for entry i: floats 12i to 12i+5 are the vertex at -1, and 12i+6 to 12i+11 are
        // the vertex at 1, both with entry i's color. Three entries give 36 floats.
        float[] combined = new float[bounceY.length * 12];
        for (int i = 0; i < bounceY.length; i++) {
            if (isHead) {
                combined[i * 12] = -bounceY[i];
                combined[i * 12 + 1] = -1;
                // Dividing by 255 maps each channel byte to 0..1.
                combined[i * 12 + 2] = rgbs[i * 3] / 255;
                combined[i * 12 + 3] = rgbs[i * 3 + 1] / 255;
                combined[i * 12 + 4] = rgbs[i * 3 + 2] / 255;
                combined[i * 12 + 5] = 1;

                combined[i * 12 + 6] = -bounceY[i];
                combined[i * 12 + 7] = 1;
                combined[i * 12 + 8] = rgbs[i * 3] / 255;
                combined[i * 12 + 9] = rgbs[i * 3 + 1] / 255;
                combined[i * 12 + 10] = rgbs[i * 3 + 2] / 255;
                combined[i * 12 + 11] = 1;
            } else {
                combined[i * 12] = bounceY[i];
                combined[i * 12 + 1] = -1;
                combined[i * 12 + 2] = rgbs[i * 3] / 255;
                combined[i * 12 + 3] = rgbs[i * 3 + 1] / 255;
                combined[i * 12 + 4] = rgbs[i * 3 + 2] / 255;
                combined[i * 12 + 5] = 1;

                combined[i * 12 + 6] = bounceY[i];
                combined[i * 12 + 7] = 1;
                combined[i * 12 + 8] = rgbs[i * 3] / 255;
                combined[i * 12 + 9] = rgbs[i * 3 + 1] / 255;
                combined[i * 12 + 10] = rgbs[i * 3 + 2] / 255;
                combined[i * 12 + 11] = 1;
            }
        }
        return combined;
    }

    /**
     * Wipes and recreates the folder ext + fileName, then returns the path of config.json inside
     * it; the JSON file itself is not created. Returns null when either part is empty, without
     * touching the disk. Any existing contents of that folder are lost, so call this before
     * unpacking into it.
     */
    public static String buildConfigPath(String ext, String fileName) {
        if (TextUtils.isEmpty(ext) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        String unzipPath = ext + fileName;
        FileUtilsLite.deleteRecursive(unzipPath);
        FileUtilsLite.makeDirs(unzipPath);
        String configPath = unzipPath + File.separator + "config.json";
        return configPath;
    }

    /**
     * Builds a cover canvas as wide as the screen, with its height set by a 375:530 ratio; a width
     * of 1080 gives 1080 * 530 / 375 = 1526 in integer math. The background resource, the cover
     * and the optional flag are stacked top to bottom. Each is stretched to full width, with its
     * height scaled to keep its aspect ratio. cover, the decoded background and flag are recycled
     * before returning, so callers must not use cover or flag afterwards, and cover must be
     * non-null.
     */
    public static Bitmap composeCoverImage(Bitmap cover, Bitmap flag) {
        int w = DisplayUtils.getScreenWidth();
        int h = w * 530 / 375;//固定的比例
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap coverBg = BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), R.drawable.cover_background);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // The whole canvas is filled first, so any area below the stacked images shows this color.
        canvas.drawColor(AppEnvLite.getContext().getResources().getColor(com.bralefen.resources.R.color.cover_bg_color));
        Rect src;
        Rect dst;

        //bg
        src = new Rect();
        dst = new Rect();
        src.left = 0;
        src.top = 0;
        src.right = coverBg.getWidth();
        src.bottom = coverBg.getHeight();
        dst.left = 0;
        dst.top = 0;
        dst.right = w;
        // The height is scaled by the same factor as the width, so a 750x300 background at w =
        // 1080 becomes 432 tall.
        dst.bottom = coverBg.getHeight() * w / coverBg.getWidth();
        canvas.drawBitmap(coverBg, src, dst, null);

        //cover
        src = new Rect();
        dst = new Rect();
        src.left = 0;
        src.top = 0;
        src.right = cover.getWidth();
        src.bottom = cover.getHeight();

        dst.left = 0;
        // The cover starts 58 dp from the top, so the background shows above it.
        dst.top = DisplayUtils.dip2px(58);
        dst.right = w;
        dst.bottom = DisplayUtils.dip2px(58) + cover.getHeight() * w / cover.getWidth();
        canvas.drawBitmap(cover, src, dst, null);

        if (flag != null) {
            //flag
            int coverBottom = dst.bottom;
            src = new Rect();
            dst = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = flag.getWidth();
            src.bottom = flag.getHeight();
            dst.left = 0;
            dst.top = coverBottom;
            dst.right = w;
            dst.bottom = dst.top + flag.getHeight() * w / flag.getWidth();
            canvas.drawBitmap(flag, src, dst, null);
        }
        canvas.restore();

        BitmapUtilsLite.recycleBitmap(cover);
        BitmapUtilsLite.recycleBitmap(coverBg);
        BitmapUtilsLite.recycleBitmap(flag);

        return bitmap;
    }

    /**
     * Draws num as a row of digit glyphs, each in a 20-pixel slot, on a canvas 40 pixels high.
     * Slot 0 holds the glyph for -1, followed by one slot per digit, so 305 needs (3 + 1) * 20 =
     * 80 pixels. With scId 2, everything shifts 24 pixels right and glyph -2 is drawn first at the
     * left. Each glyph bitmap is recycled right after it is drawn.
     */
    public static Bitmap createNumberBitmap(int scId, long num) {
        List<Integer> list = new ArrayList<>();

        // Takes digits from the right and inserts each at the front, so the list reads most
        // significant first. Zero yields no digits, so only the -1 slot is drawn, and a negative
        // num yields negative digit values.
        while (num != 0) {
            int k = (int) (num % 10);
            num = num / 10;
            list.add(0, k);
        }

        int size = 20;
        int vW = (list.size() + 1) * size;
        int vH = 40;
        if (scId == 2) {
            vW += 24;
        }

        Bitmap bitmap = Bitmap.createBitmap(
                vW, vH,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        if (scId == 2) {
            Bitmap flag = BitmapUtils.getSecondStyleNumberBitmap(-2);
            if (flag != null) {
                canvas.drawBitmap(flag, 0, 0, paint);
                flag.recycle();
            }
        }
        for (int i = -1; i < list.size(); i++) {
            int num1 = i >= 0 ? list.get(i) : -1;
            Bitmap bmp = null;
            if (scId == 2) {
                bmp = BitmapUtils.getSecondStyleNumberBitmap(num1);
            } else {
                bmp = BitmapUtils.getNumberBitmap(num1);
            }
            // A missing glyph leaves its slot transparent but keeps the spacing of the digits
            // after it.
            if (bmp != null) {
                int p = (i + 1) * size;
                if (scId == 2) {
                    p += 24;
                }
                canvas.drawBitmap(bmp, p, 0, paint);
                bmp.recycle();
            }
        }
        paint.setAntiAlias(true);
        return bitmap;
    }

    /**
     * Draws two names on a copy of the resShare drawable, in 24-pixel bold text on the baseline y
     * = 69. The first name is right-aligned to end 170 pixels left of the center, and the second
     * starts 170 pixels right of it. Empty names are skipped.
     */
    public static Bitmap createNameBitmap(Context context, @DrawableRes int resShare, String firstSongName, String secondSongName) {
        Resources resources = context.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 780;
        options.outHeight = 150;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resShare, options);

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas needs a mutable bitmap and decoded resources are immutable, so drawing happens on
        // a mutable copy. The config falls back to ARGB_8888 when the decoded bitmap reports none.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.parseColor("#F1EBDA"));
        if (!TextUtils.isEmpty(firstSongName)) {
            Rect firstNameBounds = new Rect();
            textPaint.getTextBounds(firstSongName, 0, firstSongName.length(), firstNameBounds);
            // Example: on a 780-wide image with a 100-pixel name, x = 390 - 100 - 170 = 120, so
            // the text ends at 290.
            canvas.drawText(firstSongName, bitmap.getWidth() / 2 - firstNameBounds.width() - 170, 69, textPaint);
        }
        if (!TextUtils.isEmpty(secondSongName)) {
            Rect secondNameBounds = new Rect();
            textPaint.getTextBounds(secondSongName, 0, secondSongName.length(), secondNameBounds);
            canvas.drawText(secondSongName, bitmap.getWidth() / 2 + 170, 69, textPaint);
        }
        return bitmap;
    }

    /**
     * Renders text, with emoji spans from EmojiHelper, on a transparent txtWidth by txtHeight
     * canvas and saves it as PNG to localPath. The result is true whenever drawing finishes.
     */
    public static boolean writeTextBitmap(String localPath, String text, int txtWidth, int txtHeight, float textSize, int textColor, boolean bold, boolean centerInParent) {
        Bitmap txtBmp = Bitmap.createBitmap(txtWidth, txtHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(txtBmp);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        textPaint.setFakeBoldText(bold);

        EmojiSpan span = EmojiHelper.getInstance().buildEmojiSpan(text);
        CharSequence content = span.text;
        // The measured width picks the alignment below: text narrower than the canvas is centered,
        // while wider text stays left-aligned and is cut with an ellipsis at txtWidth.
        float textWidth = Layout.getDesiredWidth(content, textPaint);

        // BoringLayout takes its line height from these metrics, which are copied from the paint,
        // so the line matches the chosen text size.
        BoringLayout.Metrics boring = new BoringLayout.Metrics();
        Paint.FontMetricsInt mi = textPaint.getFontMetricsInt();
        boring.ascent = mi.ascent;
        boring.bottom = mi.bottom;
        boring.descent = mi.descent;
        boring.top = mi.top;
        boring.leading = mi.leading;
        if (centerInParent) {
            // Example: txtHeight 40 with top -30 and bottom 8 gives (40 - 38) / 2 = 1 pixel down.
            // A line taller than the canvas gives a negative offset and shifts the text up.
            int yOff = (txtHeight - (Math.abs(mi.top) + Math.abs(mi.bottom)));
            yOff /= 2;
            canvas.save();
            canvas.translate(0, yOff);
        }
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (textWidth < txtWidth) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        // Spacing multiplier 1 and extra spacing 0 keep the font's own line height, and includePad
        // true uses the top and bottom metrics.
        BoringLayout boringLayout = new BoringLayout(content, textPaint, txtWidth, alignment, 1f, 0f,
                boring, true, TextUtils.TruncateAt.END, txtWidth);

        boringLayout.draw(canvas);
        if (centerInParent) {
            canvas.restore();
        }

        BitmapUtilsLite.saveBitmapWithFormat(txtBmp, localPath, true, Bitmap.CompressFormat.PNG);

        return true;
    }

    /**
     * The invade banner of a virtual PK: one line, the text before the name, the name (gold) and
     * the text after it. With an icon, the avatar at iconPath (or, while it is not there, the
     * drawable defaultIconId) sits in a circle at the left.
     */
    public static Bitmap createInvadeBitmap(Context context, boolean withIcon, String iconPath, String before,
                                            String after, String name, int defaultIconId) {
        int height = 88;
        int iconSpace = withIcon ? height : 0;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(28);
        String first = before == null ? "" : before;
        String middle = name == null ? "" : name;
        String last = after == null ? "" : after;
        // All three parts are measured together in one paint at size 28, so the width covers the
        // whole line; null parts are treated as empty.
        float textWidth = textPaint.measureText(first + middle + last);
        // The width adds 24 pixels of padding on each side of the text, plus an 88-pixel square
        // when there is an icon. Example: 300 pixels of text with an icon gives 88 + 300 + 48 =
        // 436.
        Bitmap bitmap = Bitmap.createBitmap(iconSpace + (int) textWidth + 48, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(0xCC3A1C5C);
        // A corner radius of half the height turns the rectangle into a pill with round ends.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), height), height / 2f, height / 2f, bg);
        if (withIcon) {
            Bitmap icon = TextUtils.isEmpty(iconPath) ? null : BitmapFactory.decodeFile(iconPath);
            // The drawable is used when the path is empty or cannot be decoded. A defaultIconId of
            // 0 or less means there is no fallback; the icon is then left out, but its space stays
            // reserved.
            if (icon == null && defaultIconId > 0) {
                icon = BitmapFactory.decodeResource(context.getResources(), defaultIconId);
            }
            if (icon != null) {
                Bitmap circle = makeCircleAvatar(icon);
                // makeCircleAvatar returns a 68-pixel square, so this centers it with a 10-pixel
                // margin inside the 88-pixel square.
                canvas.drawBitmap(circle, (height - circle.getWidth()) / 2f, (height - circle.getHeight()) / 2f, null);
            }
        }
        float x = iconSpace + 24;
        // Subtracting half of descent plus ascent puts the vertical middle of the text on the
        // canvas center, since ascent is negative.
        float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        textPaint.setColor(Color.WHITE);
        canvas.drawText(first, x, baseline, textPaint);
        // Each part starts where the previous one ended, so the three colors read as one line.
        x += textPaint.measureText(first);
        textPaint.setColor(0xFFFFDF56);
        canvas.drawText(middle, x, baseline, textPaint);
        x += textPaint.measureText(middle);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(last, x, baseline, textPaint);
        return bitmap;
    }

    /**
     * Crops src to a 68 by 68 circle, stretching it to fill that square without keeping its aspect
     * ratio. The oval is drawn opaque first, and SRC_IN then keeps source pixels only where the
     * oval has coverage, which leaves the corners transparent.
     */
    public static Bitmap makeCircleAvatar(Bitmap src) {
        Bitmap bitmap = Bitmap.createBitmap(68, 68,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();

        Rect src1 = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect dst = new Rect(0, 0, 68, 68);

        RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, src1, dst, paint);
        return bitmap;
    }

    /**
     * 绘制歌曲名称图片之类的信息
     */
    public static Bitmap createSongTitleBitmap(Context context, boolean withAvatarWindow, String avatar, String name, String song, String giftname, @DrawableRes int resGift) {
        // Fixed 720 by 84 banner; name, song and giftname must be non-null, because each is
        // measured below.
        Resources resources = context.getResources();
        Bitmap bitmap = Bitmap.createBitmap(720, 84, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//画笔
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(24);
        paint.setColor(Color.parseColor("#F1EBDA"));

        Rect nameBounds = new Rect();
        paint.getTextBounds(name, 0, name.length(), nameBounds);

        Rect songBounds = new Rect();
        paint.getTextBounds(song, 0, song.length(), songBounds);

        Rect giftnameBounds = new Rect();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // giftname is measured in bold because it is drawn in bold, which is wider than the
        // default face.
        paint.getTextBounds(giftname, 0, giftname.length(), giftnameBounds);


        // 字体总长度
        int textLen = nameBounds.width() + songBounds.width() + giftnameBounds.width();

        int padding = 83;

        // 画布总长度720，去掉字体和图案长度剩余的空间平分。带头像时，需要考虑头像的长度
        int paddingText = withAvatarWindow ? (720 - (padding + textLen)) / 2 : (720 - textLen) / 2;

        canvas.drawColor(Color.parseColor("#151824"));

        Rect src;
        Rect dst;

        int avatarSize = 68;//头像
        int avatarMarginTop = 8;//头像到顶部距离
        int giftSize = 24;//礼物图片尺寸
        int textViewLeft = paddingText;

        if (withAvatarWindow) {
            Bitmap sourceBimap = null;
            // Falls back to the default avatar when the path is empty or the file cannot be
            // decoded.
            if (TextUtils.isEmpty(avatar)) {
                sourceBimap = BitmapFactory.decodeResource(resources, com.bralefen.basecomponent.R.drawable.default_avatar);
            } else {
                sourceBimap = BitmapFactory.decodeFile(avatar);
                if (sourceBimap == null) {
                    sourceBimap = BitmapFactory.decodeResource(resources, com.bralefen.basecomponent.R.drawable.default_avatar);
                }
            }
            Bitmap bmpAvatar = makeCircleAvatar(sourceBimap);
            // The source is freed once the circle copy exists; only the circle is drawn.
            if (sourceBimap != null) {
                sourceBimap.recycle();
                sourceBimap = null;
            }
            //头像绘制
            src = new Rect();
            dst = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = bmpAvatar.getWidth();
            src.bottom = bmpAvatar.getHeight();
            dst.left = paddingText;
            dst.top = avatarMarginTop;
            dst.right = dst.left + avatarSize;
            dst.bottom = dst.top + avatarSize;
            canvas.drawBitmap(bmpAvatar, src, dst, paint);
            bmpAvatar.recycle();
            bmpAvatar = null;

            //礼物绘制，底部与头像对齐
            int avatarBottom = dst.bottom;
            Bitmap bmpGift = BitmapFactory.decodeResource(resources, resGift);
            src = new Rect();
            dst = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = bmpGift.getWidth();
            src.bottom = bmpGift.getHeight();
            dst.left = paddingText;
            // The 24-pixel gift icon sits with its bottom on the avatar's bottom, so it overlaps
            // the avatar's lower-left corner; with the 8-pixel top margin that covers y 52 to 76.
            dst.top = avatarBottom - giftSize;
            dst.right = dst.left + giftSize;
            dst.bottom = avatarBottom;
            canvas.drawBitmap(bmpGift, src, dst, paint);
            bmpGift.recycle();
            bmpGift = null;

            // The text starts after the avatar and gift minus 9 pixels, which is paddingText + 83,
            // the same 83 pixels reserved in padding.
            textViewLeft = paddingText + avatarSize + giftSize - 9;
        }
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.parseColor("#F1EBDA"));
        int textY = 49;
        // The drawing order is name, gift name, then song, each starting 5 pixels after the
        // previous one, on the baseline y = 49.
        canvas.drawText(name, textViewLeft, textY, paint);

        textViewLeft += nameBounds.width() + 5;
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.parseColor("#F8E5B2"));
        canvas.drawText(giftname, textViewLeft, textY, paint);

        textViewLeft += giftnameBounds.width() + 5;
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.parseColor("#F1EBDA"));
        canvas.drawText(song, textViewLeft, textY, paint);
        return bitmap;
    }
}
