package com.bralefen.live.view.sticker.v2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.engine.utils.JSONUtils;
import com.bralefen.manager.PreferenceManagerLite;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The anchor's stickers of the last live come back on the next one, and a drag moves one. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewV2Test {

    @After
    public void dropCache() {
        PreferenceManagerLite.removeLastStickerCache(false);
    }

    @Test
    public void savedStickerComesBackAndFollowsTheDrag() {
        StickerItemData saved = new StickerItemData(StickerItemData.StickerItemType.LOCAL);
        saved.rectF = new RectF(100, 100, 300, 300);
        saved.checked = true;
        StickerCacheData cache = new StickerCacheData();
        cache.list = new ArrayList<>();
        cache.list.add(saved);
        PreferenceManagerLite.setLastStickerCache(false, JSONUtils.toJson(cache));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        StickerViewV2 view = new StickerViewV2(controller.get(), null);
        controller.get().setContentView(view);
        view.resetStickers("1");
        assertEquals(1, view.getChildCount());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);

        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 250, 350);
        touch(view, MotionEvent.ACTION_UP, 250, 350);

        StickerItemBaseView sticker = (StickerItemBaseView) view.getChildAt(0);
        assertEquals(saved.getSid(), sticker.itemData.getSid());
        assertEquals(new RectF(200, 300, 400, 500), sticker.itemData.rectF);
        assertEquals(200f, sticker.getX(), 0f);
        controller.pause().stop().destroy();
    }

    private static void touch(StickerViewV2 view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
