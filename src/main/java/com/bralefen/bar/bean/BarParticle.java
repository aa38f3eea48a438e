/*
 * Moves and draws one bitmap sprite. init turns the given centre into a start point, advance steps
 * it by its speed and reports whether it has left the right, bottom or left bound, and draw
 * renders it rotated and scaled. init must run before advance or draw, because it sets the
 * half-sizes and start point they use.
 */
package com.bralefen.bar.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BarParticle {
    /**
     * x轴坐标
     */
    public float posX;
    /**
     * y轴坐标
     */
    public float posY;

    /**
     * 重力加速度
     */
    public float gravityX;
    public float gravityY;
    /**
     * 缩放
     */
    public float scale = 1.0f;
    public int alpha = 0xff;
    /**
     * 水平偏移
     */
    public float offsetX = 0.0f;
    /**
     * 垂直偏移
     */
    public float offsetY = 0.0f;

    /**
     * 水平速度
     */
    public float speedX = 0.0f;
    /**
     * 垂直速度
     */
    public float speedY = 0.0f;

    protected Bitmap bitmap;

    private int screenWidth;
    private int screenHeight;

    private float rotation;//旋转角度

    private float startX;
    private float startY;

    private int halfWidth;
    private int halfHeight;

    private int bitmapWidth;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();

    protected BarParticle() {
    }

    public BarParticle(Bitmap bitmap, int width, int height) {
        this();
        this.bitmap = bitmap;
        screenWidth = width;
        screenHeight = height;
    }

    protected long startTime;

    /**
     * Subtracts half the bitmap size to get a top-left position and multiplies rotation by 360.
     * Example: a 100x60 bitmap at (200, 300) starts at (150, 270), and rotation 0.25 becomes 90
     * degrees.
     */
    public void init(float x, float y, float scale, float speedX, float speedY, float rotation) {
        bitmapWidth = bitmap.getWidth();
        halfWidth = bitmapWidth / 2;
        halfHeight = bitmap.getHeight() / 2;
        startX = x - halfWidth;
        startY = y - halfHeight;
        this.posX = startX;
        this.posY = startY;
        this.scale = scale;
        this.speedX = speedX;
        this.speedY = speedY;
        this.rotation = rotation;
        this.rotation = 360 * this.rotation;//转换成360度
    }

    public void resetPosition() {
        alpha = 0xff;
        posX = startX;
        posY = startY;
    }

    /**
     * Returns false at or past the right or bottom bound, or once fully past the left edge;
     * nothing stops it at the top. Example: width 1080, posX 1075 and speedX 10 give 1085, so
     * false.
     */
    public boolean advance() {
        posX += speedX;
        posY += speedY;

        if (posX >= screenWidth || posY >= screenHeight || posX < -bitmapWidth) {
            return false;
        }

        return true;
    }

    /**
     * Rotation and scale pivot on the bitmap centre in bitmap coordinates; the translation then
     * puts the top-left at posX, posY.
     */
    public void draw(Canvas canvas) {
        matrix.reset();
        matrix.postRotate(rotation, halfWidth, halfHeight);
        matrix.postScale(scale, scale, halfWidth, halfHeight);
        matrix.postTranslate(posX, posY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Lets go of the bitmap. The bitmap itself is not recycled: the particles of one animation
     * share it.
     */
    public void recycle() {
        bitmap = null;
    }
}
