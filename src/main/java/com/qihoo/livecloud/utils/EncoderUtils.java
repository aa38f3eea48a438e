/*
 * Reads the largest video frame size an encoder supports, through reflection on
 * android.media.EncoderCapabilities, and falls back to 640x360 when that lookup fails.
 */
package com.qihoo.livecloud.utils;

import android.os.Build;
import android.util.Size;

import androidx.annotation.RequiresApi;

import com.qihoo.livecloud.tools.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class EncoderUtils {
    private static final String TAG = "EncoderUtils";

    /**
     * Invokes the static getVideoEncoders with a null receiver, then reads the public fields
     * mMaxFrameWidth and mMaxFrameHeight from the first list entry. An empty list, or any of the
     * five caught reflection exceptions, ends in the warning log and the 640x360 default.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Size getVideoEncoderMaxSize(){
        try {
            Class<?> classType = Class.forName("android.media.EncoderCapabilities");
            Method method = classType.getMethod("getVideoEncoders");
            List<?> list = (List<?>) method.invoke(null);
            // only the first encoder is inspected
            for (Object object : list) {
                Class<? extends Object> objRef = object.getClass();
                Field mMaxFrameWidthField = objRef.getField("mMaxFrameWidth");
                Field mMaxFrameHeightField = objRef.getField("mMaxFrameHeight");
                // Field.get returns a boxed value, which the int cast unboxes.
                Size size = new Size((int)mMaxFrameWidthField.get(object), (int)mMaxFrameHeightField.get(object));
                Logger.i(TAG, "maxsize-------" + size.getWidth() + "x" + size.getHeight());
                return size;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        Logger.w(TAG, "get video size error");
        return new Size(640, 360);
    }
}
