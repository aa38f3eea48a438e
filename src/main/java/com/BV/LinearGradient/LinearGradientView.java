/*
 * Draws a linear gradient across the view, clipped to a rounded rectangle once a path exists. Each
 * setter stores its prop and calls updateGradient. That method turns relative start and end
 * points, or an angle around a relative center, into pixel coordinates from the current size. It
 * then installs a new shader on the shared Paint and invalidates. onSizeChanged records the new
 * size and rebuilds both the clip path and the shader, because all their coordinates are absolute
 * pixels. onDraw only paints with whatever shader and path are current.
 */
package com.BV.LinearGradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.PixelUtil;

public class LinearGradientView extends View {
    private final Paint paint;
    /**
     * Start and end points are fractions of the view size, so the defaults (0,0) to (0,1) run from
     * top to bottom.
     */
    private float[] startPoint;
    private float[] endPoint;
    private boolean useAngle;
    private float[] center;
    private float angle;
    /**
     * Width and height in pixels; both are zero until onSizeChanged runs, so any gradient built
     * earlier has all its coordinates at zero.
     */
    private int[] size;
    /**
     * Eight values, an x and a y radius for each corner, in the layout Path.addRoundRect takes.
     */
    private float[] radii;
    private RectF rect;
    private Path path;
    private LinearGradient gradient;
    private int[] colors;
    private float[] positions;

    public LinearGradientView(Context context) {
        super(context);
        this.paint = new Paint(1);
        this.startPoint = new float[]{0.0F, 0.0F};
        this.endPoint = new float[]{0.0F, 1.0F};
        this.useAngle = false;
        this.center = new float[]{0.5F, 0.5F};
        this.angle = 45.0F;
        this.size = new int[]{0, 0};
        this.radii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    }

    private void updateGradient() {
        // No shader is built until colors are set, and positions, when given, must match colors
        // one for one; otherwise the previous shader stays in place.
        if (this.colors != null && (this.positions == null || this.colors.length == this.positions.length)) {
            float[] start;
            float[] end;
            float calculatedAngle;
            float[] gradientOffset;
            if (this.useAngle && this.center != null) {
                // The prop angle is turned into a math angle by 90 - angle, so an angle of 0
                // becomes 90.
                calculatedAngle = 90.0F - this.angle;
                gradientOffset = calculateGradientOffset(calculatedAngle, this.size);
                float[] gradientCenter = new float[]{this.center[0] * (float)this.size[0], this.center[1] * (float)this.size[1]};
                // The offset's y is subtracted for the start and added for the end because offsets
                // use y-up math coordinates while canvas y grows downward. Example: a 100x200 view
                // with center (0.5,0.5) and angle 0 gets offset (0,-100), so start is (50,200) and
                // end is (50,0), running bottom to top.
                start = new float[]{gradientCenter[0] + gradientOffset[0], gradientCenter[1] - gradientOffset[1]};
                end = new float[]{gradientCenter[0] - gradientOffset[0], gradientCenter[1] + gradientOffset[1]};
            } else {
                // Fractions scale by size: startPoint (0.5,0) on a 100x200 view becomes (50,0).
                start = new float[]{this.startPoint[0] * (float)this.size[0], this.startPoint[1] * (float)this.size[1]};
                end = new float[]{this.endPoint[0] * (float)this.size[0], this.endPoint[1] * (float)this.size[1]};
            }

            // CLAMP repeats the edge colors beyond the start and end points.
            this.gradient = new LinearGradient(start[0], start[1], end[0], end[1], this.colors, this.positions, Shader.TileMode.CLAMP);
            this.paint.setShader(this.gradient);
            this.invalidate();
        }
    }

    /**
     * Returns half of the gradient line as a y-up vector from the center. Its length is chosen so
     * that the perpendicular through its tip passes through a view corner, which lets the full
     * color run cover the box.
     */
    private static float[] calculateGradientOffset(float angle, int[] sizeVec) {
        // Java's % keeps the sign, so -45 stays -45 and is then shifted to 315.
        float angleNorm = angle % 360.0F;
        if (angleNorm < 0.0F) {
            angleNorm += 360.0F;
        }

        // Multiples of 90 have a zero or infinite slope, so they take the axis case instead of the
        // tangent math.
        if (angleNorm % 90.0F == 0.0F) {
            return calculateAxisOffset(angleNorm, sizeVec);
        } else {
            // Intersects the line through the center with slope m1 and the perpendicular through
            // the chosen corner (slope m2, intercept b1). Example: 45 degrees on a 100x100 view
            // gives m1=1, m2=-1, corner (-50,-50), b1=-100, and offset (-50,-50).
            float m1 = (float)Math.tan(angleNorm * 3.141592653589793 / 180.0);
            float m2 = -1.0F / m1;
            float[] corner = calculateCornerOffset(angleNorm, sizeVec);
            float b1 = corner[1] - m2 * corner[0];
            float offsetX = b1 / (m1 - m2);
            float offsetY = m1 * offsetX;
            return new float[]{offsetX, offsetY};
        }
    }

    /**
     * Only reached with 0, 90, 180 or 270 after normalization, so the last branch means 270.
     * Example: 90 on a 100x200 view gives (0,-100).
     */
    private static float[] calculateAxisOffset(float angle, int[] sizeVec) {
        float extraX = (float)sizeVec[0] / 2.0F;
        float extraY = (float)sizeVec[1] / 2.0F;
        if (angle == 0.0F) {
            return new float[]{-extraX, 0.0F};
        } else if (angle == 90.0F) {
            return new float[]{0.0F, -extraY};
        } else if (angle == 180.0F) {
            return new float[]{extraX, 0.0F};
        } else {
            return new float[]{0.0F, extraY};
        }
    }

    /**
     * Picks the half-size corner vector by quadrant: below 90 gives (-w/2,-h/2), below 180 gives
     * (w/2,-h/2), below 270 gives (w/2,h/2), and otherwise (-w/2,h/2).
     */
    private static float[] calculateCornerOffset(float angle, int[] sizeVec) {
        float extraX = (float)sizeVec[0] / 2.0F;
        float extraY = (float)sizeVec[1] / 2.0F;
        if (angle < 90.0F) {
            return new float[]{-extraX, -extraY};
        } else if (angle < 180.0F) {
            return new float[]{extraX, -extraY};
        } else {
            return angle < 270.0F ? new float[]{extraX, extraY} : new float[]{-extraX, extraY};
        }
    }

    /**
     * The path and rect are created on first use and then reused; once the path exists, onDraw
     * stops filling the whole canvas and draws only this path.
     */
    private void updatePath() {
        if (this.path == null) {
            this.path = new Path();
            this.rect = new RectF();
        }

        this.path.reset();
        this.rect.set(0.0F, 0.0F, (float)this.size[0], (float)this.size[1]);
        this.path.addRoundRect(this.rect, this.radii, Path.Direction.CW);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        this.updateGradient();
    }

    public void setCenter(ReadableMap center) {
        // x and y are fractions of the view size and are used only while useAngle is true.
        this.center = new float[]{(float)center.getDouble("x"), (float)center.getDouble("y")};
        this.updateGradient();
    }

    public void setBorderRadii(ReadableArray borderRadii) {
        int size = borderRadii.size();
        float[] borderRadiiArray = new float[size];

        for(int i = 0; i < size; ++i) {
            // Radii arrive in density-independent units and are converted to pixels; the array
            // length is kept as given.
            borderRadiiArray[i] = PixelUtil.toPixelFromDIP((float)borderRadii.getDouble(i));
        }

        this.radii = borderRadiiArray;
        // The path is rebuilt here since onSizeChanged may already have built it with the old
        // radii.
        this.updatePath();
        this.updateGradient();
    }

    public void setColors(ReadableArray colors) {
        int size = colors.size();
        int[] colorsArray = new int[size];

        for(int i = 0; i < size; ++i) {
            // Map entries are resolved through ColorPropConverter with this view's context; other
            // entries are read as packed int colors.
            if (colors.getType(i) == ReadableType.Map) {
                colorsArray[i] = ColorPropConverter.getColor(colors.getMap(i), this.getContext());
            } else {
                colorsArray[i] = colors.getInt(i);
            }
        }

        this.colors = colorsArray;
        this.updateGradient();
    }

    public void setEndPoint(ReadableMap endPoint) {
        this.endPoint = new float[]{(float)endPoint.getDouble("x"), (float)endPoint.getDouble("y")};
        this.updateGradient();
    }

    public void setPositions(ReadableArray positions) {
        int size = positions.size();
        float[] positionsArray = new float[size];

        for(int i = 0; i < size; ++i) {
            positionsArray[i] = (float)positions.getDouble(i);
        }

        this.positions = positionsArray;
        this.updateGradient();
    }

    public void setStartPoint(ReadableMap startPoint) {
        this.startPoint = new float[]{(float)startPoint.getDouble("x"), (float)startPoint.getDouble("y")};
        this.updateGradient();
    }

    public void setUseAngle(boolean useAngle) {
        this.useAngle = useAngle;
        this.updateGradient();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first size change or radii update no path exists, so the paint fills the
        // whole canvas.
        if (this.path == null) {
            canvas.drawPaint(this.paint);
        } else {
            canvas.drawPath(this.path, this.paint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both the path and the shader are rebuilt because each uses pixel coordinates derived
        // from the size.
        this.size = new int[]{w, h};
        this.updatePath();
        this.updateGradient();
    }
}
