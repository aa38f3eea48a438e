package com.seldavel;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpServerTest {

    private static String port;

    private static int status(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /** The local server serves files of external storage on loopback and nothing outside it. */
    @Test
    public void servesStorageFilesOnLoopback() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        System.setProperty("bralefen.httpserver.port", port);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "clip.txt"))) {
            out.write("frame data".getBytes(StandardCharsets.UTF_8));
        }
        http_server server = new http_server();
        assertEquals(0, server.start());
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/clip.txt").openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertEquals("frame data", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals(404, status("/missing.txt"));
            assertEquals(404, status("/../etc/passwd"));
        } finally {
            server.stop();
        }
    }
}
