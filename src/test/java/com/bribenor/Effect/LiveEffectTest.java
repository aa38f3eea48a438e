package com.bribenor.Effect;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;
import com.bribenor.BaseSurface;
import com.bribenor.FramebufferBaseSurface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveEffectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The live effect at the end of a source pipeline opens a template by its timeline
     * (effect.cfg); the same template again is already open, and one without a timeline leaves the
     * plain drawing (-1), also when it is asked for again.
     */
    @Test
    public void opensATemplateByItsTimeline() throws Exception {
        File template = folder.newFolder("template");
        Files.write(new File(template, "effect.cfg").toPath(),
                "{\"duration\":2,\"actions\":[{\"time\":0,\"effect\":\"快运镜\"},{\"time\":1,\"scale\":1.5}]}".getBytes(StandardCharsets.UTF_8));
        File empty = folder.newFolder("empty");
        BaseGLRenderer renderer = new BaseGLRenderer();
        renderer.init(true, new BaseGLThread.BaseGLThreadListener() {
            @Override
            public void onError(int what, int extra1, int extra2, String message) {
            }

            @Override
            public void onRuntimeException(RuntimeException e) {
            }

            @Override
            public void onGLThreadExiting() {
            }
        }, null);
        int[] results = new int[5];
        renderer.syncQueueEvent(() -> {
            FramebufferBaseSurface source = new FramebufferBaseSurface(true, false);
            source.init(null, 720, 1280);
            Object screen = renderer.newScreenSurface(30, null);
            BaseSurface target = renderer.getScreenBaseSurface(screen);
            LiveEffect effect = new LiveEffect(renderer);
            results[0] = effect.init(source, target, null, 30);
            results[1] = effect.openEffect(template.getPath(), false);
            results[2] = effect.openEffect(template.getPath(), false);
            results[3] = effect.openEffect(empty.getPath(), true);
            results[4] = effect.openEffect(empty.getPath(), true);
            effect.release();
            renderer.releaseScreenSurface(screen);
            renderer.releaseBaseSurface(source);
        });
        renderer.release();
        assertEquals(0, results[0]);
        assertEquals(0, results[1]);
        assertEquals(1, results[2]);
        assertEquals(-1, results[3]);
        assertEquals(-1, results[4]);
    }
}
