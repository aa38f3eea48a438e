package com.bralefen.detail.watch.live.dy;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bralefen.video_render.widget.LiveWidgetListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A seat widget's player SEI reaches the room unless it is the room-sync SEI, which goes elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DyWidgetListenerTest {

    @Test
    public void roomSyncSeiIsKeptFromTheCallback() {
        List<String> seen = new ArrayList<>();
        LiveWidgetListener callBack = new LiveWidgetListener() {
            @Override
            public void onCDNPlayerSeiMeta(String uid, int handle, String strUUID, byte[] bytes, boolean isKey) {
                seen.add(strUUID);
            }
        };
        DyWidgetListener listener = new DyWidgetListener("u1", "sn1", 2, false, callBack);

        listener.onCDNPlayerSeiMeta("u1", 0, "fa32543b356647b1b80227d28f5b8ca1", new byte[]{1}, false);
        listener.onCDNPlayerSeiMeta("u1", 0, "other", new byte[]{2}, false);

        assertEquals(1, seen.size());
        assertEquals("other", seen.get(0));
    }
}
