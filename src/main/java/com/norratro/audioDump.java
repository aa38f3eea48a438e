package com.norratro;

import android.os.Environment;

import com.ralrito.utils.LogDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Debug dump of the audio encoder: the PCM it is given and the AAC it produces are appended to
 * dump.pcm and dump.aac in the folder bralefen/audiodump of external storage, but only when that
 * folder exists (it is created by hand to switch the dump on). Otherwise nothing is written.
 */
public class audioDump {
    private static final String TAG = "audioDump";

    private final File m_dir = new File(Environment.getExternalStorageDirectory(), "bralefen/audiodump");

    public void dumpPCM(ByteBuffer buffer, int size) {
        write("dump.pcm", buffer, buffer.position(), size);
    }

    public void dumpAAC(ByteBuffer buffer, int offset, int size) {
        write("dump.aac", buffer, offset, size);
    }

    private void write(String name, ByteBuffer buffer, int offset, int size) {
        if (buffer == null || size <= 0 || !m_dir.isDirectory()) {
            return;
        }
        ByteBuffer copy = buffer.duplicate();
        copy.clear();
        copy.position(offset);
        byte[] data = new byte[Math.min(size, copy.remaining())];
        copy.get(data);
        try (FileOutputStream out = new FileOutputStream(new File(m_dir, name), true)) {
            out.write(data);
        } catch (IOException e) {
            LogDebug.e(TAG, "dump " + name + " failed: " + e);
        }
    }
}
