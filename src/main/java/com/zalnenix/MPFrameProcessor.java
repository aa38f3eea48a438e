package com.zalnenix;

import android.content.Context;

import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.PacketCallback;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a MediaPipe graph (a .binarypb asset) on the frames it is given, from the graph's input
 * stream to its output stream; the graph's other output streams go to the callbacks added under
 * their names. MediaPipe's native graph runner is not in the build, so no graph runs: every frame
 * is handed back (released) at once and no packet comes out.
 */
public class MPFrameProcessor {
    private final PacketCreator packetCreator = new PacketCreator();
    private final Map<String, PacketCallback> packetCallbacks = new HashMap<>();
    private Map<String, Packet> inputSidePackets = new HashMap<>();

    public MPFrameProcessor(Context context, long nativeContext, String graphName, String inputStream, String outputStream) {
    }

    public PacketCreator getPacketCreator() {
        return packetCreator;
    }

    public void setInputSidePackets(Map<String, Packet> inputSidePackets) {
        this.inputSidePackets = inputSidePackets;
    }

    public void addPacketCallback(String outputStream, PacketCallback callback) {
        packetCallbacks.put(outputStream, callback);
    }

    public void onNewFrame(AppTextureFrame frame) {
        if (frame != null) {
            frame.release();
        }
    }

    public void release() {
        packetCallbacks.clear();
    }
}
