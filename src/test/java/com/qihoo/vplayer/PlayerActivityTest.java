package com.qihoo.vplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.standin.ShadowPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The video player: it opens on the address it is given, and back leaves it before the video is ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerActivityTest {

    @Test
    public void localVideoShowsItsNameAndBackLeaves() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("/sdcard/Movies/clip%20one.mp4"));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        try {
            assertEquals("clip one.mp4", ((TextView) activity.findViewById(R.id.videoTitle)).getText().toString());
            // Only network play shows the loading tip.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_loading).getVisibility());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(activity.isFinishing());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void networkVideoPlaysTheGivenAddress() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("PATH", "https://video.example/live.m3u8")).setup();
        try {
            ShadowPlayerActivity player = Shadow.extract(controller.get());
            assertEquals("https://video.example/live.m3u8", player.uri);
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void networkVideoShowsLoading() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("PATH", "https://video.example/live.m3u8")).setup();
        try {
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.player_loading).getVisibility());
        } finally {
            controller.destroy();
        }
    }
}
