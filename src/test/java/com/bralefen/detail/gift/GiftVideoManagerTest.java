package com.bralefen.detail.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.utils.MD5Util;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftVideoManagerTest {
    private HttpServer server;
    private byte[] zip;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("frame_0.png"));
            out.write("png".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        zip = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/effect.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String[] download(GiftEffectModel model) throws Exception {
        final String[] result = new String[1];
        GiftVideoManager.getInstance().downloadPng(model, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onDownloadSuccess(GiftEffectModel m, String path) {
                result[0] = path;
            }

            @Override
            public void onDownloadFail(GiftEffectModel m) {
                result[0] = "fail";
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private GiftEffectModel model(String md5) {
        GiftEffectModel model = new GiftEffectModel();
        model.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/effect.zip";
        model.md5 = md5;
        model.ext = "zip";
        return model;
    }

    /** A png zip is downloaded, checked against its md5 and unpacked into a folder of its own. */
    @Test
    public void unpacksMatchingZipIntoItsFolder() throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
            md5.append(String.format("%02x", b));
        }
        String path = download(model(md5.toString().toUpperCase()))[0];

        assertEquals(GiftVideoManager.targetPath(model(md5.toString()), true), path);
        assertTrue(new File(path, "frame_0.png").isFile());
    }

    /** A download whose md5 differs is thrown away and reported failed. */
    @Test
    public void md5MismatchFails() throws Exception {
        GiftEffectModel model = model(MD5Util.md5("other"));

        assertEquals("fail", download(model)[0]);
        assertFalse(new File(GiftVideoManager.targetPath(model, true)).exists());
    }
}
