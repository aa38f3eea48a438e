package com.bralefen.video.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A banner's video pages: the category, tag, cursor and size are asked for, and only videos come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideosFromBannerLoaderTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File feed = new File(data, "FEED");
        feed.mkdirs();
        Files.write(new File(feed, "BANNER_VIDEOS.json").toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"offset\":\"o2\","
                + "\"more\":true,\"feeds\":{\"data\":[{\"type\":4,\"feed\":{\"relateid\":\"v1\"}},"
                + "{\"type\":3,\"feed\":{\"relateid\":\"p1\"}}]}}}")
                .getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void pageAsksForTheBannerAndKeepsOnlyVideos() throws Exception {
        com.bralefen.base.BaseApplication.init(org.robolectric.RuntimeEnvironment.getApplication());
        final List<BaseFeed> loaded = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        VideosFromBannerLoader loader = new VideosFromBannerLoader("c7", "t3", "o1", "10");
        loader.setLoadListener(new BaseVideosDataLoader.VideosLoadListener() {
            @Override
            public void onVideosLoaded(ArrayList<BaseFeed> videos) {
                loaded.addAll(videos);
            }

            @Override
            public void onVideosEmpty() {
            }

            @Override
            public void onLoadFailed(String message) {
                failures.add(message);
            }
        });
        loader.refresh();
        for (int i = 0; i < 100 && loaded.isEmpty() && failures.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failures + " " + backend.requests(), 1, loaded.size());
        assertEquals("v1", loaded.get(0).relateid);
        BackendStandIn.Recorded request = backend.requests().get(backend.requests().size() - 1);
        assertEquals("/FEED/BANNER_VIDEOS", request.path);
        assertTrue(request.query, request.query.contains("categoryid=c7") && request.query.contains("tagid=t3")
                && request.query.contains("offset=o1") && request.query.contains("size=10"));
    }
}
