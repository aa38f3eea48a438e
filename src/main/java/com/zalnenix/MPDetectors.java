/*
 * Passes camera texture frames into two MediaPipe GPU graphs, one for hand tracking and one for
 * face geometry, and serves their latest results through landmark interfaces. A caller opens a
 * detector, which builds its MPFrameProcessor once, then feeds frames through the matching
 * TextureFrameInterface. Each frame first registers its timestamp as an empty FramePacket in the
 * detector, then goes to the graph. Graph output callbacks look that packet up by timestamp and
 * fill in flags, handedness, landmarks or the pose matrix. Readers call getLandmarks, which
 * returns data only from packets whose flags show that every expected output arrived. The opened
 * flags are written under handsLock or faceLock and checked by the callbacks, while each detector
 * guards its packet list with its own lock.
 */
package com.zalnenix;

import android.content.Context;
import android.opengl.Matrix;

import com.google.mediapipe.formats.proto.ClassificationProto;
import com.google.mediapipe.formats.proto.LandmarkProto;
import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCreator;
import com.google.mediapipe.framework.PacketGetter;
import com.google.mediapipe.modules.facegeometry.FaceGeometryProto;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MPDetectors {

    /**
     * Guards handsOpened for writes in open and close and for reads in the hand output callbacks;
     * it is separate from the lock inside HandsDetector.
     */
    private final Object handsLock = new Object();
    /**
     * Created lazily by openHands and kept across closeHands; only releaseHandsProcessor drops it,
     * so the next open builds a new graph.
     */
    private MPFrameProcessor handsProcessor;
    /**
     * While false, incoming frames are not forwarded and graph callbacks ignore their results.
     */
    private boolean handsOpened = false;
    private final Object faceLock = new Object();
    private MPFrameProcessor faceProcessor;
    private boolean faceMeshOpened = false;
    /**
     * Null unless bit 0x01 was set in the constructor flags, in which case openHands fails with
     * -1.
     */
    private HandsDetector handsDetector;
    /**
     * Null unless bit 0x02 was set in the constructor flags, in which case openFaceMesh fails with
     * -1.
     */
    private FaceMeshDetector faceMeshDetector;

    /**
     * Releases the graph before closing, so the detector's buffered packets and warm-up count are
     * also cleared through reset.
     */
    public void releaseHandsProcessor() {
        if (handsProcessor != null) {
            handsProcessor.release();
            handsProcessor = null;
        }
        closeHands();
    }

    public void releaseFaceMeshProcessor() {
        if (faceProcessor != null) {
            faceProcessor.release();
            faceProcessor = null;
        }
        closeFaceMesh();
    }

    /**
     * Clears the opened flag first so callbacks that check it skip the detector, then empties the
     * detector's packet list and warm-up count.
     */
    public void closeFaceMesh() {
        synchronized (faceLock) {
            faceMeshOpened = false;
        }
        if (faceMeshDetector != null) {
            faceMeshDetector.reset();
        }
    }

    public void closeHands() {
        synchronized (handsLock) {
            handsOpened = false;
        }
        if (handsDetector != null) {
            handsDetector.reset();
        }
    }

    /**
     * Returns null when the face mesh detector was not requested in the constructor flags.
     */
    public MPUtils.LandmarksInterface getFaceMeshLandmarks() {
        return faceMeshDetector;
    }

    public MPUtils.TextureFrameInterface getFaceMeshTextureFrameInterface() {
        return faceMeshTextureFrameInterface;
    }

    /**
     * Returns null when the hands detector was not requested in the constructor flags.
     */
    public MPUtils.LandmarksInterface getHandsLandmarks() {
        return handsDetector;
    }

    public MPUtils.TextureFrameInterface getHandsTextureFrameInterface() {
        return handsTextureFrameInterface;
    }

    /**
     * Each bit of flags picks one detector: for example flags 3 creates both, and flags 2 creates
     * only the face mesh.
     */
    public MPDetectors(int flags) {
        if ((flags & 1) != 0) {
            handsDetector = new HandsDetector();
        }
        if ((flags & 2) != 0) {
            faceMeshDetector = new FaceMeshDetector();
        }
    }

    /**
     * Returns 1 if already open, -1 when the detector is missing, context is null or nativeContext
     * is 0, and 0 on success. enableSmoth only takes effect when the graph is built; reopening
     * after closeFaceMesh reuses the existing processor and its side packets.
     */
    public int openFaceMesh(Context context, long nativeContext, boolean enableSmoth) {
        if (faceMeshOpened) {
            LogDebug.w("MediaPipe.MPDetectors", "openMPFaceMesh() warning! (mFaceMeshOpened)");
            return 1;
        }
        if (faceMeshDetector == null || context == null || nativeContext == 0) {
            LogDebug.e(
                    "MediaPipe.MPDetectors",
                    "openMPFaceMesh() error! (mFaceMeshDetector == null || context == null || nativeContext == 0)");
            return -1;
        }
        if (faceProcessor == null) {
            startFaceMeshProcessor(context, nativeContext, enableSmoth);
        }
        synchronized (faceLock) {
            faceMeshOpened = true;
        }
        return 0;
    }

    /**
     * Returns 1 if already open, -1 when the detector is missing, context is null or nativeContext
     * is 0, and 0 on success; the graph is built only on the first open after a release.
     */
    public int openHands(Context context, long nativeContext) {
        if (handsOpened) {
            LogDebug.w("MediaPipe.MPDetectors", "openMPHands() warning! (mHandsOpened)");
            return 1;
        }
        if (handsDetector == null || context == null || nativeContext == 0) {
            LogDebug.e(
                    "MediaPipe.MPDetectors",
                    "openMPHands() error! (mHandsDetector == null || context == null || nativeContext == 0)");
            return -1;
        }
        if (handsProcessor == null) {
            startHandsProcessor(context, nativeContext);
        }
        synchronized (handsLock) {
            handsOpened = true;
        }
        return 0;
    }

    /**
     * Blocks until the frame's earlier consumers release it, then marks it in use before it is
     * handed to the graph. On interrupt it restores the thread's interrupt flag and rethrows
     * unchecked, so the frame is neither marked nor sent.
     */
    private void waitAndMarkInUse(AppTextureFrame appTextureFrame) {
        try {
            appTextureFrame.waitUntilReleased();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
        appTextureFrame.setInUse();
    }

    /* 手部关键点处理 */
    private final MPUtils.TextureFrameInterface handsTextureFrameInterface = new MPUtils.TextureFrameInterface() {

        /* TextureFrameInterface */
        @Override
        public boolean isReadyForFrame() {
            // Holds back new frames until the newest registered hand frame has both handedness and
            // landmarks; without a detector it never blocks.
            if (handsDetector != null) {
                return handsDetector.isLatestFrameDone();
            }
            return true;
        }

        /* TextureFrameInterface */
        @Override
        public void onTextureFrame(AppTextureFrame appTextureFrame) {
            // All four checks must pass; otherwise the frame is dropped without registering a
            // packet.
            if (
                    handsOpened &&
                            appTextureFrame != null &&
                            handsDetector != null &&
                            handsProcessor != null
            ) {
                // Registers the packet before the graph runs, because the hand output callbacks
                // find it by this timestamp.
                handsDetector.onProcessingTextureFrame(
                        appTextureFrame.getTimestamp(),
                        appTextureFrame.getWidth(),
                        appTextureFrame.getHeight());
                waitAndMarkInUse(appTextureFrame);
                handsProcessor.onNewFrame(appTextureFrame);
            }
        }
    };

    private void startHandsProcessor(Context context, long nativeContext) {
        // Graph file and stream names must match the hand tracking graph asset; the num_hands side
        // packet limits tracking to one hand.
        handsProcessor = new MPFrameProcessor(context, nativeContext, "hand_tracking_mobile_gpu.binarypb", "input_video", "output_video");
        PacketCreator packetCreator = handsProcessor.getPacketCreator();
        Map<String, Packet> inputSidePackets = new HashMap<>();
        inputSidePackets.put("num_hands", packetCreator.createInt32(1));
        handsProcessor.setInputSidePackets(inputSidePackets);

        // Both handlers take handsLock before touching the detector and do nothing once hands are
        // closed.
        handsProcessor.addPacketCallback("handedness", (packet) -> {
            onHandednessPacket(packet);
        });
        handsProcessor.addPacketCallback("hand_landmarks", (packet) -> {
            onHandLandmarksPacket(packet);
        });
    }

    private void onHandednessPacket(Packet packet) {
        // Parses the packet as a vector of classification lists, one per detected hand.
        List<ClassificationProto.ClassificationList> handedness = PacketGetter.getProtoVector(packet, ClassificationProto.ClassificationList.parser());
        synchronized (handsLock) {
            if (handsOpened && handsDetector != null) {
                // Each classification calls onHandedness with the same timestamp, so when several
                // arrive, the last one stays in the packet.
                for (ClassificationProto.ClassificationList proto : handedness) {
                    for (ClassificationProto.Classification classification : proto.getClassificationList()) {
                        String label = classification.getLabel();
                        float score = classification.getScore();
                        // 2 = right hand, 1 = left hand
                        int value = (label.startsWith("Right")) ? 2 : 1;
                        LogDebug.d("MediaPipe.MPDetectors", "handedness label " + label + " score " + score + " handedness " + value);
                        handsDetector.onHandedness(packet.getTimestamp(), value);
                    }
                }
            }
        }
    }

    private void onHandLandmarksPacket(Packet packet) {
        List<LandmarkProto.NormalizedLandmarkList> landmarks = PacketGetter.getProtoVector(packet, LandmarkProto.NormalizedLandmarkList.parser());
        // With no hands, the frame's packet never gets HANDS_FLAG_LANDMARKS, so it never reaches
        // HANDS_FLAG_DONE and isLatestFrameDone reports false for it.
        if (landmarks.isEmpty()) {
            LogDebug.d("MediaPipe.MPDetectors", "[MediaPipe landmarks TS: " + packet.getTimestamp() + "] No hand landmarks.");
            return;
        } else {
            synchronized (handsLock) {
                if (handsOpened && handsDetector != null) {
                    for (LandmarkProto.NormalizedLandmarkList proto : landmarks) {
                        LogDebug.d("MediaPipe.MPDetectors", "[MediaPipe landmarks TS:" + packet.getTimestamp() + "] #Landmarks for hand: " + proto.getLandmarkCount());
                        // Writes into the packet whose timestamp matches this output packet.
                        handsDetector.onHandLandmarks2(packet.getTimestamp(), proto);
                    }
                }
            }
        }
    }

    /* 面部关键点处理 */
    private final MPUtils.TextureFrameInterface faceMeshTextureFrameInterface = new MPUtils.TextureFrameInterface() {

        /* TextureFrameInterface */
        @Override
        public boolean isReadyForFrame() {
            // Face frames are never held back here; frames the graph reports as not sent are
            // removed through is_send_success instead.
            return true;
        }

        /* TextureFrameInterface */
        @Override
        public void onTextureFrame(AppTextureFrame appTextureFrame) {
            if (
                    faceMeshOpened &&
                            appTextureFrame != null &&
                            faceMeshDetector != null &&
                            faceProcessor != null
            ) {
                // Registers the frame as an empty packet before the graph sees it, so the
                // flow-control and geometry callbacks can find it by timestamp.
                faceMeshDetector.onProcessingTextureFrame(
                        appTextureFrame.getTimestamp(),
                        appTextureFrame.getWidth(),
                        appTextureFrame.getHeight());
                waitAndMarkInUse(appTextureFrame);
                faceProcessor.onNewFrame(appTextureFrame);
            }
        }
    };

    /**
     * Last value passed to startFaceMeshProcessor; it is sent to the graph as with_attention and
     * forwarded with every face result as the attention flag.
     */
    private boolean enableSmooth = true;

    private void startFaceMeshProcessor(Context context, long nativeContext, boolean enableSmoth) {
        this.enableSmooth = enableSmoth;
        // Graph file and stream names must match the face effect graph asset; the side packets
        // turn off the face detection input source and set with_attention from enableSmooth.
        faceProcessor = new MPFrameProcessor(context, nativeContext, "face_effect_gpu.binarypb", "input_video", "output_video");
        PacketCreator packetCreator = faceProcessor.getPacketCreator();
        Map<String, Packet> inputSidePackets = new HashMap<>();
        inputSidePackets.put("use_face_detection_input_source", packetCreator.createBool(false));
        inputSidePackets.put("with_attention", packetCreator.createBool(this.enableSmooth));
        faceProcessor.setInputSidePackets(inputSidePackets);

        // Both outputs are matched to the packet registered in onTextureFrame through their packet
        // timestamp.
        faceProcessor.addPacketCallback("is_send_success", (packet) -> {
            onFaceFlowControlPacket(packet);
        });
        faceProcessor.addPacketCallback("multi_face_geometry", (packet) -> {
            onFaceGeometryPacket(packet);
        });
    }

    private void onFaceFlowControlPacket(Packet packet) {
        // A false value removes the packet for this timestamp, so any later geometry result for it
        // finds no packet and is only logged.
        boolean isSuccess = PacketGetter.getBool(packet);
        synchronized (faceLock) {
            if (faceMeshOpened && faceMeshDetector != null) {
                faceMeshDetector.onFaceFlowControl2(packet.getTimestamp(), isSuccess);
                if (isSuccess) {
                    LogDebug.d("MediaPipe.MPDetectors", "flowctrl sendSuccess !!!!!!!!!! " + packet.getTimestamp());
                } else {
                    LogDebug.d("MediaPipe.MPDetectors", "flowctrl sendFailed drop=====================!!!!!!!!!!" + packet.getTimestamp());
                }
            }
        }
    }

    private void onFaceGeometryPacket(Packet packet) {
        List<FaceGeometryProto.FaceGeometry> faceGeometryList = PacketGetter.getProtoVector(packet, FaceGeometryProto.FaceGeometry.parser());
        synchronized (faceLock) {
            if (faceMeshOpened && faceMeshDetector != null) {
                // Presence is reported before the per-face data; with an empty list, the packet is
                // marked FACE_MESH_FLAG_SHOWN and never becomes readable.
                faceMeshDetector.onFaceShow2(packet.getTimestamp(), !faceGeometryList.isEmpty());
                if (faceGeometryList.isEmpty()) {
                    LogDebug.d("MediaPipe.MPDetectors", "geometry no face");
                } else {
                    LogDebug.d("MediaPipe.MPDetectors", "geometry have face");
                    // Every face writes into the same timestamped packet, so with several faces,
                    // readers get the last one in the list.
                    for (FaceGeometryProto.FaceGeometry faceGeometry : faceGeometryList) {
                        LogDebug.d("MediaPipe.MPDetectors", "20200925 get poseTransformMatrix " + (-faceGeometry.getPoseTransformMatrix().getPackedData(14)));
                        // The vertex buffer is passed whole; onFaceMatrixAndLandmarks2 reads five
                        // floats per vertex.
                        faceMeshDetector.onFaceMatrixAndLandmarks2(packet.getTimestamp(), faceGeometry.getPoseTransformMatrix().getPackedDataList(), faceGeometry.getMesh().getVertexBufferList(),enableSmooth);
                    }
                }
            }
        }
    }

    /**
     * Collects per-frame hand results from two separate graph outputs and serves them once both
     * have arrived; on request, a classifier adds extra result bits from the landmarks.
     */
    private static class HandsDetector implements MPUtils.LandmarksInterface, MPUtils.ProcessorListener {

        private final Object lock = new Object();
        /**
         * Warm-up counter capped at MAX_READY_TIMES + 1; getLandmarks answers 0 until it exceeds
         * MAX_READY_TIMES, that is, until two frames have reached onProcessingTextureFrame since
         * the last reset.
         */
        private int readyTimes = 0;
        private long lastTimestamp;
        /**
         * Keeps the four most recent frames, each with room for 21 landmarks of x, y and z.
         */
        private final FramePacketList packets = new FramePacketList(4, 21);
        private final MPHandsClassifier classifier = new MPHandsClassifier();
        /**
         * Reused buffer for the remapped landmarks fed to the classifier, so no array is allocated
         * per call; it is only touched under lock.
         */
        private final float[] scratchLandmarks = new float[21 * 3];

        HandsDetector() {
            this.classifier.initialize();
        }

        @Override
        public void onProcessingTextureFrame(long timestamp, int width, int height) {
            synchronized (lock) {
                LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "onProcessingTextureFrame(" + timestamp + ")");
                // Stops counting at MAX_READY_TIMES + 1, so the counter cannot overflow however
                // many frames pass.
                if (readyTimes <= MAX_READY_TIMES) ++readyTimes;
                if (!packets.addPacket(timestamp, width, height)) {
                    LogDebug.e("MediaPipe.MPDetectors.HandsDetector", "onProcessingTextureFrame(" + timestamp + ") error!");
                } else {
                    // Updated only when addPacket accepts the timestamp. isLatestFrameDone always
                    // looks at this value.
                    lastTimestamp = timestamp;
                }
            }
        }

        public boolean isLatestFrameDone() {
            synchronized (lock) {
                // An empty list, as after reset, counts as done, so the first frame is never
                // blocked.
                if (packets.size() <= 0) return true;
                LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "getFramePacket(" + lastTimestamp + ").mFlags: " + packets.findPacket(lastTimestamp).flags);
                // Requires both bits: a packet with only landmarks (flags 0x02) or only handedness
                // (0x01) is not done.
                return (packets.findPacket(lastTimestamp).flags == HANDS_FLAG_DONE);
            }
        }

        public void onHandedness(long timestamp, int handedness) {
            synchronized (lock) {
                LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "onHandHandedness(" + timestamp + ", " + handedness + ")");
                FramePacket packet = packets.findPacket(timestamp);
                if (packet != null) {
                    // The two hand outputs may arrive in either order; OR-ing the bit lets the
                    // packet reach HANDS_FLAG_DONE whichever comes last.
                    packet.flags |= HANDS_FLAG_HANDEDNESS;
                    packet.handedness = handedness;
                    if ((packet.flags & HANDS_FLAG_DONE) == HANDS_FLAG_DONE) {
                        LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "HANDS_FLAG_DONE");
                    }
                } else {
                    LogDebug.e("MediaPipe.MPDetectors.HandsDetector", "onHandHandedness(" + timestamp + ") error!");
                }
            }
        }

        /**
         * Copies x, y and z of each landmark in order into the packet; the array holds 21
         * landmarks, so the list must carry at most 21.
         */
        public void onHandLandmarks2(long timestamp, LandmarkProto.NormalizedLandmarkList normalizedLandmarkList) {
            synchronized (lock) {
                LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "onHandLandmarks(" + timestamp + ")");
                FramePacket packet = packets.findPacket(timestamp);
                if (packet != null) {
                    packet.flags |= HANDS_FLAG_LANDMARKS;
                    int i = 0;
                    for (LandmarkProto.NormalizedLandmark normalizedLandmark : normalizedLandmarkList.getLandmarkList()) {
                        packet.landmarks[i++] = normalizedLandmark.getX();
                        packet.landmarks[i++] = normalizedLandmark.getY();
                        packet.landmarks[i++] = normalizedLandmark.getZ();
                    }
                    if ((packet.flags & HANDS_FLAG_DONE) == HANDS_FLAG_DONE) {
                        LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "HANDS_FLAG_DONE");
                    }
                } else {
                    LogDebug.e("MediaPipe.MPDetectors.HandsDetector", "onHandLandmarks(" + timestamp + ") error!");
                }
            }
        }

        /**
         * Leaves lastTimestamp as it is; with the list empty, isLatestFrameDone returns true
         * without reading it.
         */
        public void reset() {
            synchronized (lock) {
                readyTimes = 0;
                packets.clear();
            }
        }

        @Override
        public int getLandmarks(long timestamp, float[] landmarks, float[] transform, MPUtils.MPWapper wapper, int maxFaces) {
            // maxFaces is used as a bit set here: 0x02 asks for gesture classification, and 0x01
            // asks for the exact timestamp instead of the newest completed packet at or before it.
            boolean gesture = ((maxFaces & 0x02) != 0);
            // Landmarks may be null only when classification is requested; otherwise at least 63
            // floats are needed.
            if (!gesture && (landmarks == null || landmarks.length < 21 * 3)) {
                LogDebug.e("MediaPipe.MPDetectors.HandsDetector", "getLandmarks() error! (!gesture && (landmarks == null || landmarks.length < 21 * 3))");
                return 0;
            }
            synchronized (lock) {
                if (readyTimes <= MAX_READY_TIMES) {
                    LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "getLandmarks(" + timestamp + "), (mReadyTimes <= MAX_READY_TIMES)");
                    return 0;
                }
                FramePacket packet;
                // With a negative timestamp or bit 0x01 clear, the newest done packet at or before
                // timestamp is used. For example, with packets 10 and 20 both done, timestamp 15
                // returns packet 10 and timestamp -1 returns packet 20.
                if (timestamp < 0 || (maxFaces & 0x01) == 0) {
                    packet = packets.findPacketWithFlags(timestamp, HANDS_FLAG_DONE);
                    if (packet == null) {
                        LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "getLandmarks(" + timestamp + "), (packet == null)");
                        return 0;
                    }
                } else if (((packet = packets.findPacket(timestamp))) == null || packet.flags != HANDS_FLAG_DONE) {
                    LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "getLandmarks(" + timestamp + "), (packet == null || packet.mFlags != HANDS_FLAG_DONE)");
                    return 0;
                }
                if (landmarks != null) {
                    System.arraycopy(packet.landmarks, 0, landmarks, 0, 21 * 3);
                }
                if (transform != null) {
                    // Hands have no pose, so the transform becomes the 4x4 identity; the array
                    // must hold at least 16 floats.
                    Matrix.setIdentityM(transform, 0);
                }
                // On a done packet, handedness is 1 or 2, so the result starts nonzero.
                int result = packet.handedness;
                if (gesture && result != 0) {
                    for (int i = 0; i < 21; ++i) {
                        // Maps normalized image coordinates onto a [-1, 1] range with y flipped: x
                        // 0.75 becomes 0.5, y 0.25 becomes 0.5, and z is only doubled.
                        scratchLandmarks[i * 3 + 0] = packet.landmarks[i * 3 + 0] * 2.0f - 1;
                        scratchLandmarks[i * 3 + 1] = 1 - packet.landmarks[i * 3 + 1] * 2.0f;
                        scratchLandmarks[i * 3 + 2] = packet.landmarks[i * 3 + 2] * 2.0f;
                    }
                    // Normalizes in place using the hand side and the frame size registered for
                    // this packet, before classification.
                    MPLandmarksNormalization.normalize(packet.handedness, scratchLandmarks, packet.width, packet.height);
                    // Classifier bits are OR-ed onto the handedness value in the same return int.
                    result |= this.classifier.classify(scratchLandmarks);
                }
                LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "getLandmarks(" + timestamp + "), ret = " + result);
                if (timestamp != packet.timestamp) {
                    LogDebug.i("MediaPipe.MPDetectors.HandsDetector", "getLandmarks(" + timestamp + ").timestamp = " + packet.timestamp);
                }
                return result;
            }
        }

        @Override
        public int getLandmarksSize() {
            return 21;
        }
    }

    /**
     * Collects per-frame face pose and mesh results; a packet becomes readable once the geometry
     * output has written its matrix and vertices.
     */
    private static class FaceMeshDetector implements MPUtils.LandmarksInterface, MPUtils.ProcessorListener {

        private final Object lock = new Object();
        private int readyTimes = 0;
        /**
         * Keeps the four most recent frames, each with room for 468 mesh vertices.
         */
        private final FramePacketList packets = new FramePacketList(4, 468);

        @Override
        public void onProcessingTextureFrame(long timestamp, int width, int height) {
            synchronized (lock) {
                LogDebug.i("MediaPipe.MPDetectors.FaceMeshDetector", "onProcessingTextureFrame(" + timestamp + ")");
                // Same warm-up rule as the hands detector: getLandmarks returns 0 until two frames
                // have been registered since reset.
                if (readyTimes <= MAX_READY_TIMES) ++readyTimes;
                if (!packets.addPacket(timestamp, width, height)) {
                    LogDebug.e("MediaPipe.MPDetectors.FaceMeshDetector", "onProcessingTextureFrame(" + timestamp + ") error!");
                }
            }
        }

        public void onFaceFlowControl2(long timestamp, boolean sendSuccess) {
            synchronized (lock) {
                LogDebug.i("MediaPipe.MPDetectors.FaceMeshDetector", "onFaceFlowControl(" + timestamp + ", " + sendSuccess + ")");
                // Only failures act; a successful send leaves the packet waiting for geometry.
                if (!sendSuccess) {
                    packets.removePacket(timestamp);
                }
            }
        }

        public void onFaceMatrixAndLandmarks2(long timestamp, List<Float> matrixs, List<Float> landmarks, boolean attention) {
            synchronized (lock) {
                LogDebug.i("MediaPipe.MPDetectors.FaceMeshDetector", "onFaceMatrixAndLandmarks(" + timestamp + ")");
                FramePacket packet = packets.findPacket(timestamp);
                if (packet != null) {
                    // Copies the 16 pose values; the list must hold at least 16 floats.
                    for (int m = 0; m < packet.poseMatrix.length; ++m) {
                        packet.poseMatrix[m] = matrixs.get(m);
                    }
                    // The vertex buffer holds five floats per vertex, and only the first three are
                    // kept: vertex 2 is read from indices 10, 11 and 12 and written to 6, 7 and 8.
                    for (int i = 0; i < 468; ++i) {
                        packet.landmarks[i * 3 + 0] = landmarks.get(i * 5 + 0);
                        packet.landmarks[i * 3 + 1] = landmarks.get(i * 5 + 1);
                        packet.landmarks[i * 3 + 2] = landmarks.get(i * 5 + 2);
                    }
                    // Assigned, not OR-ed, so this overrides an earlier FACE_MESH_FLAG_SHOWN on
                    // the packet.
                    packet.flags = FACE_MESH_FLAG_LANDMARKS;
                    // Stores the attention setting passed by the caller, not face presence;
                    // getLandmarks forwards it to the wrapper.
                    packet.faceShown = attention;
                } else {
                    LogDebug.e("MediaPipe.MPDetectors.FaceMeshDetector", "onFaceMatrixAndLandmarks(" + timestamp + ") error!");
                }
            }
        }

        public void onFaceShow2(long t, boolean faceShown) {
            synchronized (lock) {
                LogDebug.i("MediaPipe.MPDetectors.FaceMeshDetector", "onFaceShow(" + t + ", " + faceShown + ")");
                FramePacket p = packets.findPacket(t);
                if (p != null) {
                    // Only absence changes flags; flags 0x02 never equal FACE_MESH_FLAG_LANDMARKS,
                    // so readers skip the packet.
                    if (!faceShown) {
                        p.flags = FACE_MESH_FLAG_SHOWN;
                    }
                } else {
                    LogDebug.e("MediaPipe.MPDetectors.FaceMeshDetector", "onFaceShow(" + t + ") error!");
                }
            }
        }

        public void reset() {
            synchronized (lock) {
                readyTimes = 0;
                packets.clear();
            }
        }

        @Override
        public int getLandmarks(long timestamp, float[] landmarks, float[] transform, MPUtils.MPWapper wapper, int maxFaces) {
            // Unlike the hands detector, only bit 0x01 of maxFaces is checked, and the result is 1
            // on success and 0 otherwise.
            synchronized (lock) {
                if (readyTimes <= MAX_READY_TIMES) {
                    return 0;
                }
                FramePacket packet;
                // Same selection rule as the hands detector, keyed on FACE_MESH_FLAG_LANDMARKS.
                if (timestamp < 0 || (maxFaces & 0x01) == 0) {
                    packet = packets.findPacketWithFlags(timestamp, FACE_MESH_FLAG_LANDMARKS);
                    if (packet == null) {
                        LogDebug.i("MediaPipe.MPDetectors.FaceMeshDetector", "getLandmarks(" + timestamp + "), (packet == null)");
                        return 0;
                    }
                } else if (((packet = packets.findPacket(timestamp))) == null || packet.flags != FACE_MESH_FLAG_LANDMARKS) {
                    LogDebug.i("MediaPipe.MPDetectors.FaceMeshDetector", "getLandmarks(" + timestamp + "), (packet == null || packet.mFlags != FACE_MESH_FLAG_LANDMARKS)");
                    return 0;
                }
                if (landmarks != null) {
                    // The wrapper is used whenever landmarks are requested, so it must be non-null
                    // then; landmarks needs 1404 floats.
                    wapper.setAttention(packet.faceShown);
                    System.arraycopy(packet.landmarks, 0, landmarks, 0, 468 * 3);
                }
                if (transform != null) {
                    // transform receives the 16 pose floats, so it needs at least 16 entries.
                    System.arraycopy(packet.poseMatrix, 0, transform, 0, packet.poseMatrix.length);
                }
                return 1;
            }
        }

        @Override
        public int getLandmarksSize() {
            return 468;
        }
    }

    /**
     * Bounded list of frame packets, oldest first, with strictly increasing timestamps.
     */
    private static class FramePacketList {

        int capacity;
        int landmarkCount;
        ArrayList<FramePacket> packets = new ArrayList<FramePacket>();

        /**
         * i is the maximum number of packets kept.
         */
        FramePacketList(int i, int landmarkCount) {
            this.capacity = i;
            this.landmarkCount = landmarkCount;
        }

        /**
         * Linear search from the oldest; timestamps are unique because addPacket only accepts
         * increasing ones.
         */
        FramePacket findPacket(long timestamp) {
            Iterator<FramePacket> it = packets.iterator();
            while (it.hasNext()) {
                FramePacket p = it.next();
                if (p.timestamp == timestamp) {
                    return p;
                }
            }
            return null;
        }

        /**
         * Scans from newest to oldest and returns the first packet at or before timestamp whose
         * flags equal flags exactly; a negative timestamp matches any packet.
         */
        FramePacket findPacketWithFlags(long timestamp, int flags) {
            FramePacket p;
            int i = packets.size();
            while (i > 0) {
                p = packets.get(--i);
                if (timestamp < 0 || p.timestamp <= timestamp) {
                    if (p.flags == flags) {
                        return p;
                    }
                }
            }
            return null;
        }

        int size() {
            return packets.size();
        }

        boolean addPacket(long timestamp, int width, int height) {
            int count = packets.size();
            // Rejects timestamps not above the newest one, and negative timestamps on an empty
            // list. For example, with newest 30, adding 30 or 25 returns false and changes
            // nothing.
            if (count > 0) {
                if (timestamp <= packets.get(count - 1).timestamp) return false;
            } else if (timestamp < 0) return false;
            FramePacket packet;
            // At capacity the oldest packet is recycled: with timestamps 10, 20, 30 and 40 and a
            // new 50, packet 10 is reset to 50 and appended, giving 20, 30, 40, 50, and its
            // landmarks array is reused.
            if (count >= capacity) {
                packet = packets.remove(0);
                packet.reset(timestamp, width, height);
            } else {
                packet = new FramePacket(timestamp, width, height, landmarkCount);
            }
            packets.add(packet);
            return true;
        }

        void removePacket(long timestamp) {
            Iterator<FramePacket> it = packets.iterator();
            while (it.hasNext()) {
                FramePacket packet = it.next();
                if (packet.timestamp == timestamp) {
                    // Removes every match, though timestamps are unique, so at most one goes.
                    it.remove();
                }
            }
        }

        void clear() {
            while (packets.size() > 0) {
                // Dropped packets lose their landmarks array; since the list is then empty, later
                // packets get fresh arrays from the constructor.
                packets.remove(0).landmarks = null;
            }
        }
    }

    private static class FramePacket {

        /**
         * Bit set of outputs received for this frame; the meaning of each bit depends on which
         * detector owns the list.
         */
        int flags;
        int width, height;
        int handedness;
        long timestamp;
        float[] landmarks;
        /**
         * Only the face detector writes this pose matrix.
         */
        float[] poseMatrix = new float[16];
        /**
         * Only the face detector writes this; reset leaves it unchanged.
         */
        boolean faceShown = true;

        FramePacket(long timestamp, int width, int height, int landmarkCount) {
            this.timestamp = timestamp;
            this.width = width;
            this.height = height;
            this.flags = 0;
            this.handedness = 0;
            landmarks = new float[landmarkCount * 3];
        }

        /**
         * Clears flags and handedness only. Landmarks and poseMatrix keep the previous frame's
         * values until callbacks overwrite them, and flags of 0 keep readers from picking the
         * packet meanwhile.
         */
        void reset(long timestamp, int width, int height) {
            this.timestamp = timestamp;
            this.width = width;
            this.height = height;
            this.flags = 0;
            this.handedness = 0;
        }
    }

    /**
     * The number of frames that must be registered before getLandmarks returns data is one more
     * than this.
     */
    private static final int MAX_READY_TIMES = 1;

    private static final int HANDS_FLAG_DONE = 0x03; // HANDS_FLAG_LANDMARKS | HANDS_FLAG_HANDEDNESS;
    /**
     * Hand bits are set independently by the two outputs and combine to HANDS_FLAG_DONE.
     */
    private static final int HANDS_FLAG_LANDMARKS = 0x02;
    private static final int HANDS_FLAG_HANDEDNESS = 0x01;

    /**
     * Face flags are assigned whole rather than OR-ed: 0x03 when geometry arrived, 0x02 when the
     * frame had no face.
     */
    private static final int FACE_MESH_FLAG_LANDMARKS = 0x03;
    private static final int FACE_MESH_FLAG_SHOWN = 0x02;
}
