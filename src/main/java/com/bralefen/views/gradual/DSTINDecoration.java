package com.bralefen.views.gradual;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DisplayUtils;

/**
 * Fades a list's top edge: the rows are drawn into a layer, and a transparent-to-opaque gradient
 * over the top band is applied to it with DST_IN, so the oldest rows fade out as they scroll up.
 */
public class DSTINDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int fadeHeight = DisplayUtils.dip2px(30f);
    private int layerId;

    public DSTINDecoration(RecyclerView recyclerView) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setShader(new LinearGradient(0, 0, 0, fadeHeight, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), null);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.drawRect(0, 0, parent.getWidth(), fadeHeight, paint);
        c.restoreToCount(layerId);
    }
}
