package com.callario.utils;

/** Works out how much an image is scaled down when it is decoded for a target size. */
public final class ImageSizeUtils {

    private ImageSizeUtils() {
    }

    /**
     * The inSampleSize for decoding an image of srcSize into targetSize. FIT_INSIDE makes both
     * sides fit (the larger ratio wins), CROP makes the image just cover the target (the smaller
     * ratio wins). With powerOf2Scale the size is halved step by step, as the decoder samples
     * best at powers of two. Never less than 1.
     */
    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
            boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        if (targetWidth <= 0 || targetHeight <= 0) {
            return 1;
        }

        int scale = 1;
        if (viewScaleType == ViewScaleType.CROP) {
            if (powerOf2Scale) {
                int halfWidth = srcWidth / 2;
                int halfHeight = srcHeight / 2;
                while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
                    scale *= 2;
                }
            } else {
                scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
            }
        } else {
            if (powerOf2Scale) {
                int halfWidth = srcWidth / 2;
                int halfHeight = srcHeight / 2;
                while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
                    scale *= 2;
                }
            } else {
                scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
            }
        }
        return Math.max(scale, 1);
    }
}
