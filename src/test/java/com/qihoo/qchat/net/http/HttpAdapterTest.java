package com.qihoo.qchat.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.standin.BackendStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chat SDK's posts reach the server as forms and hand back its answer or its failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpAdapterTest {

    private static final class Result implements HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        Exception error;

        @Override
        public void onHttpResponse(String response) {
            body = response;
            done.countDown();
        }

        @Override
        public void onHttpError(Exception e) {
            error = e;
            done.countDown();
        }
    }

    @Test
    public void formPostGetsTheAnswerAndAMissingPathFails() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "QChat/token.json");
        answer.getParentFile().mkdirs();
        String json = "{\"errno\":0,\"data\":{\"token\":\"t1\"}}";
        Files.write(answer.toPath(), json.getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = new BackendStandIn(data, null);
        String base = backend.start(0);
        try {
            HttpAdapter adapter = new HttpAdapter();
            Result ok = new Result();
            adapter.postForm(base + "/QChat/token", Collections.singletonMap("uid", "1001"), ok);
            assertTrue(ok.done.await(10, TimeUnit.SECONDS));
            assertNull(ok.error);
            assertEquals(json, ok.body);
            assertEquals("uid=1001", backend.requests().get(0).body);

            Result missing = new Result();
            adapter.postString(base + "/QChat/none", "{}", missing);
            assertTrue(missing.done.await(10, TimeUnit.SECONDS));
            assertEquals("HTTP 404", missing.error.getMessage());
        } finally {
            backend.stop();
        }
    }
}
