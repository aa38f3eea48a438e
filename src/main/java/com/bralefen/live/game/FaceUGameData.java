/*
 * Holds one frame of face-detection output for a game in a pooled Parcelable container: an
 * optional single face with its landmark points and action flags, the detection image size, and a
 * result code. Callers take an instance from a five-slot synchronized pool with obtain, fill it
 * from a FaceUFaceInfo with build, and hand it back with recycle, which resets every field before
 * releasing it. Parceling writes the face list, width, height and result in that order, and the
 * Parcel constructor reads them back in the same order. The nested FaceData and FaceAction types
 * parcel themselves the same way.
 */
package com.bralefen.live.game;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pools;

import com.bribenor.FaceUBaseSurface;

import java.util.ArrayList;
import java.util.List;

public class FaceUGameData implements Parcelable {
    /**
     * Keeps at most five spare instances. Pools.SimplePool.release returns false and drops an
     * instance when the pool is full, and throws IllegalStateException if that instance is already
     * in the pool.
     */
    private static final Pools.SynchronizedPool<FaceUGameData> sPool = new Pools.SynchronizedPool<>(5);

    public static final Creator<FaceUGameData> CREATOR = new Creator<FaceUGameData>() {
        @Override
        public FaceUGameData createFromParcel(Parcel in) {
            return new FaceUGameData(in);
        }

        @Override
        public FaceUGameData[] newArray(int size) {
            return new FaceUGameData[size];
        }
    };

    /**
     * After build this holds zero or one entry.
     */
    public List<FaceData> face = new ArrayList<>();
    public int imageWidth;
    public int imageHeight;
    /**
     * build never touches this, so it keeps the caller's last value until recycle zeroes it.
     */
    public int result = 0;
    /**
     * Private so that outside code gets instances through obtain or through CREATOR.
     */
    private FaceUGameData() {}

    /**
     * Reuses a free pooled instance, which recycle has already cleared, or allocates a new one
     * when the pool is empty.
     */
    public static FaceUGameData obtain() {
        FaceUGameData data = sPool.acquire();
        if (data == null) {
            data = new FaceUGameData();
        }
        return data;
    }

    /**
     * faceInfo must be non-null even when hasFace is false, because width and height are read from
     * it in both cases. The list is cleared first so that a reused instance never keeps a face
     * from the previous frame. Returns this, so obtain().build(...) works as one expression.
     */
    public FaceUGameData build(boolean hasFace, FaceUBaseSurface.FaceUFaceInfo faceInfo) {
        this.face.clear();
        if (hasFace) {
            this.face.add(new FaceData(faceInfo.mFacePoints, faceInfo));
        }
        this.imageWidth = faceInfo.mFaceDetWidth;
        this.imageHeight = faceInfo.mFaceDetHeight;
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * After this call the instance may be handed to another obtain caller, so the caller must stop
     * using it. The catch prints and swallows the pool's exception on a second release of the same
     * instance.
     */
    public void recycle() {
        this.face.clear();
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.result = 0;
        try {
            sPool.release(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the order the Parcel constructor reads in.
        parcel.writeTypedList(face);
        parcel.writeInt(imageWidth);
        parcel.writeInt(imageHeight);
        parcel.writeInt(result);
    }

    /**
     * Builds an instance outside the pool; calling recycle on it later still adds it to the pool.
     */
    protected FaceUGameData(Parcel in) {
        face = in.createTypedArrayList(FaceData.CREATOR);
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        result = in.readInt();
    }

    /**
     * One detected face: its landmark points and, when face info was given, its action flags.
     */
    public static class FaceData implements Parcelable {
        public static final Creator<FaceData> CREATOR = new Creator<FaceData>() {
            @Override
            public FaceData createFromParcel(Parcel in) {
                return new FaceData(in);
            }

            @Override
            public FaceData[] newArray(int size) {
                return new FaceData[size];
            }
        };

        /**
         * Parceled as a typed array, so a null array comes back as null.
         */
        public PointF[] points95;

        public FaceAction faceAction;

        /**
         * Keeps the given point array by reference. faceAction stays null without a face info;
         * otherwise the info's action flags are copied into this class's own parcelable FaceAction.
         */
        public FaceData(PointF[] point, FaceUBaseSurface.FaceUFaceInfo faceInfo) {
            this.points95 = point;
            if (faceInfo != null) {
                FaceAction newFaceAction = new FaceAction();
                this.faceAction = newFaceAction;
                newFaceAction.isMouthOpen = faceInfo.mOpenMouth;
                this.faceAction.isEyeBlinked = faceInfo.isEyeBlink;
                this.faceAction.isEyebrowUp = faceInfo.isEyebrowUp;
                this.faceAction.isHeadLeftRight = faceInfo.isHeadLR;
                this.faceAction.isHeadUpDown = faceInfo.isHeadUD;
            }
        }

        /**
         * Five boolean action flags, each parceled as a single byte, 1 or 0, in a fixed order.
         */
        public static class FaceAction implements Parcelable {
            public static final Creator<FaceAction> CREATOR = new Creator<FaceAction>() {
                @Override
                public FaceAction createFromParcel(Parcel in) {
                    return new FaceAction(in);
                }

                @Override
                public FaceAction[] newArray(int size) {
                    return new FaceAction[size];
                }
            };

            public boolean isMouthOpen; // 是否张嘴
            public boolean isEyeBlinked; // 是否眨眼
            public boolean isEyebrowUp; // 是否扬眉
            public boolean isHeadUpDown; // 是否点头
            public boolean isHeadLeftRight; // 是否摇头

            public FaceAction() {}

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                // This byte order must match the read order in FaceAction(Parcel).
                parcel.writeByte((byte) (isMouthOpen ? 1 : 0));
                parcel.writeByte((byte) (isEyeBlinked ? 1 : 0));
                parcel.writeByte((byte) (isEyebrowUp ? 1 : 0));
                parcel.writeByte((byte) (isHeadUpDown ? 1 : 0));
                parcel.writeByte((byte) (isHeadLeftRight ? 1 : 0));
            }

            protected FaceAction(Parcel in) {
                isMouthOpen = in.readByte() != 0;
                isEyeBlinked = in.readByte() != 0;
                isEyebrowUp = in.readByte() != 0;
                isHeadUpDown = in.readByte() != 0;
                isHeadLeftRight = in.readByte() != 0;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // writeParcelable also writes the class name, so readParcelable can rebuild faceAction
            // or return null when it was null.
            parcel.writeTypedArray(points95, i);
            parcel.writeParcelable(faceAction, i);
        }

        protected FaceData(Parcel in) {
            points95 = new PointF[95];
            points95 = in.createTypedArray(PointF.CREATOR);
            // FaceAction's class loader lets readParcelable find the class whose name was written.
            faceAction = in.readParcelable(FaceAction.class.getClassLoader());
        }
    }
}
