/*
 * Turns face detection results into JSON text, rounding numbers to five decimals. serialInfo
 * builds an object with "points" as x/y pairs, with y flipped to 1 - y, and adds "attrs3d" and
 * "centerOffset" arrays when those arrays are present. PointsToString and ValuesToString build
 * similar "points" and "values" objects from raw arrays. In serialInfo and PointsToString, values
 * failing MTUtils.isValidValue are written as 0, and a JSONException leaves the result null.
 */
package com.welsatix.ogre.base;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTFaceDetectInfo {
    private static final String TAG = "MTFaceDetectInfo";

    /**
     * Pairs elements as (x, y), so an odd trailing element is dropped: a length of 5 gives 2
     * points. Null or empty input returns null.
     */
    private static String PointsToString(float points[]) {
        String ret = null;

        if (points != null && points.length > 0) {
            try {
                JSONObject root = new JSONObject();
                JSONArray pointsSub = new JSONArray();

                // fixed '.' separator so BigDecimal can parse the formatted text
                NumberFormat format = new DecimalFormat(".00000", DecimalFormatSymbols.getInstance(Locale.US));
                for (int i = 0; i < points.length / 2; i++) {
                    JSONObject pt = new JSONObject();

                    float x = points[i * 2 + 0];
                    float y = points[i * 2 + 1];

                    if (!MTUtils.isValidValue(x)) {
                        x = 0.0f;
                    }
                    if (!MTUtils.isValidValue(y)) {
                        y = 0.0f;
                    }

                    // Formatting and then parsing rounds to five decimals: 0.123456f formats as
                    // ".12346", which BigDecimal accepts without a leading zero, giving 0.12346.
                    BigDecimal xd = new BigDecimal(format.format(x));
                    BigDecimal yd = new BigDecimal(format.format(y));

                    pt.putOpt("x", xd.doubleValue());
                    pt.putOpt("y", yd.doubleValue());

                    pointsSub.put(i, pt);
                }

                root.put("points", pointsSub);
                ret = root.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Unlike PointsToString, values are neither paired nor validity-checked; each one goes through
     * MTUtils.formatDecimal5 and is stored in order under "values".
     */
    private static String ValuesToString(float values[]) {
        String ret = null;
        if (values != null && values.length > 0) {
            try {
                JSONObject root = new JSONObject();
                JSONArray valuesSub = new JSONArray();

                for (int i = 0; i < values.length; i++) {
                    valuesSub.put(i, MTUtils.formatDecimal5(values[i]));
                }

                root.put("values", valuesSub);
                ret = root.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static String serialInfo(MTFaceInfo info)
    {
        String serialInfo = null;

        // Needs a positive pointsNum; otherwise null is returned even when attrs_3D or
        // centerOffset hold data.
        if ( info!= null && info.pointsNum > 0 )
        {


            try {
                JSONObject root = new JSONObject();
                JSONArray pointsSub = new JSONArray();

                // fixed '.' separator so BigDecimal can parse the formatted text
                NumberFormat format = new DecimalFormat(".00000", DecimalFormatSymbols.getInstance(Locale.US));
                float[] pstPoints = info.points;
                // When points is null the "points" key is left out, but attrs3d and centerOffset
                // are still written.
                if (pstPoints != null )
                {
                    // Caps the count at the pairs the array really holds: a pointsNum of 106 with
                    // 200 floats gives 100 points.
                    int num = MTMathUtils.min(info.pointsNum,pstPoints.length / 2);
                    for (int i = 0; i < num; i++) {
                        JSONObject pt = new JSONObject();

                        float x = pstPoints[i * 2 + 0];
                        // Flips y, so 0.25 becomes 0.75; the validity check runs after the flip,
                        // so a bad y ends up as 0.
                        float y = 1.0f - pstPoints[i * 2 + 1];

                        if (!MTUtils.isValidValue(x)) {
                            x = 0.0f;
                        }
                        if (!MTUtils.isValidValue(y)) {
                            y = 0.0f;
                        }

                        BigDecimal xd = new BigDecimal(format.format(x));
                        BigDecimal yd = new BigDecimal(format.format(y));

                        pt.putOpt("x", xd.doubleValue());
                        pt.putOpt("y", yd.doubleValue());

                        pointsSub.put(i, pt);
                    }
                    root.put("points", pointsSub);
                }

                float[] attrs3d = info.attrs_3D;
                if (attrs3d != null) {
                    JSONArray valuesSub = new JSONArray();
                    for (int i = 0; i < attrs3d.length; i++) {
                        // As with points, a NaN or infinite value is written as 0.
                        BigDecimal xd = new BigDecimal(format.format(MTUtils.isValidValue(attrs3d[i]) ? attrs3d[i] : 0.0f));
                        valuesSub.put(i, xd.doubleValue());
                    }

                    root.put("attrs3d", valuesSub);
                }

                float[] xOffsets = info.centerOffset;
                if (xOffsets != null) {
                    JSONArray xOffsetsSub = new JSONArray();
                    for (int i = 0; i < xOffsets.length; i++) {
                        // Uses the same rounding and zero substitution as attrs3d, stored under
                        // the key "centerOffset".
                        BigDecimal xd = new BigDecimal(format.format(MTUtils.isValidValue(xOffsets[i]) ? xOffsets[i] : 0.0f));
                        xOffsetsSub.put(i, xd.doubleValue());
                    }

                    root.put("centerOffset", xOffsetsSub);
                }

                serialInfo = root.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return serialInfo;
    }
}
