package com.aldania.player;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGMulSegManagerTest {

    @Test
    public void seekFindsTheSegmentOfAPositionAndSwitchesOnlyWhenItChanges() {
        final List<Integer> switched = new ArrayList<>();
        SGMulSegManager manager = new SGMulSegManager();
        manager.set_listen(new SGPlayerListen() {
            @Override public void onSegPrepared(int idx, int w, int h) {}
            @Override public void onSegInfo(int idx, int info, int val) {}
            @Override public void onQuerySurface(int idx) {}
            @Override public void onSegComplete(int idx) {}
            @Override public void onSegTotalComplete() {}
            @Override public void onErr(int idx, int what, int extra) {}
            @Override public void onRendVideoData(int idx, ByteBuffer b, int w, int h, int f) {}
            @Override public void onSeekAnotherSeg(int idx) { switched.add(idx); }
            @Override public void onPlayerBuffering(int percent) {}
        });
        manager.addMedia(segment("first.mp4", 0, 3000));
        manager.addMedia(segment("second.mp4", 1000, 3000));

        assertEquals(5000, manager.getDuration());
        manager.seekTo(3500);   // 500 ms into the second segment
        manager.seekTo(4900);   // still the second one: no switch
        manager.seekTo(100);    // back to the first
        manager.seekTo(9000);   // past the end: clamped into the last segment
        assertEquals(Arrays.asList(1, 0, 1), switched);
        manager.release();
    }

    private static SGPlayerInfo segment(String url, int rangeStart, int rangeEnd) {
        SGPlayerInfo info = new SGPlayerInfo();
        info.setUrl(url);
        info.setRangeStart(rangeStart);
        info.setRangeEnd(rangeEnd);
        return info;
    }
}
