/*
 * Static math helpers for 2D graphics work: table-based sin, cos and tan, clamping and range
 * tests, linear interpolation, distances, point rotation, random ranges, gcd and lcm, unit and
 * angle conversion, a 3x3 matrix product and power-of-two rounding. The trig tables are filled
 * once during class initialization, when the static initializer of isInitialized calls initialize.
 * All other methods are self-contained.
 */
package com.welsatix.math;

import android.graphics.PointF;

import java.util.Random;

public class MTMathUtils {
    private static final String TAG = "MTMathUtils";
    public static final double PI           = 3.1415926535897932384626433832795;
    public static final double TWO_PI       = PI * 2;
    public static final double HALF_PI      = PI / 2;
    /**
     * Table size, a power of two (131072 entries), which lets PRECISION_S act as a bit mask for
     * wrapping indices.
     */
    public static final int PRECISION       = 0x20000;
    private static final int PRECISION_S    = (PRECISION - 1);
    private static final double PRECISION_DIV_2PI = PRECISION / TWO_PI;
    private static final double RAD_SLICE   = TWO_PI / PRECISION;
    private static double[] sinTable     = new double[PRECISION];
    private static double[] tanTable     = new double[PRECISION];
    /**
     * Static initializers run in declaration order, and the arrays are declared above, so they are
     * allocated before this call fills them.
     */
    private static boolean isInitialized = initialize();

    public static boolean initialize()
    {
        for (int i = 0; i < PRECISION; i++)
        {
            sinTable[i] = Math.sin(i * RAD_SLICE);
            tanTable[i] = Math.tan(i * RAD_SLICE);
        }
        return true;
    }

    public static double cos(double rad)
    {
        return sinTable[radToIndex(HALF_PI - rad)];
    }

    /**
     * Scales radians to table slots and truncates; the mask wraps any angle, including negatives,
     * into 0..PRECISION-1. Example: pi/2 gives 32768, and pi/2 + 2pi gives 163840 & 131071 =
     * 32768, the same slot.
     */
    private static int radToIndex(double rad)
    {
        return ((int) (rad * PRECISION_DIV_2PI)) & PRECISION_S;
    }
    /**
     * Clamps a into [b, c], testing the lower bound first.
     */
    public static double clamp(double a, double b, double c)
    {
        return ((a < b) ? (b) : ((a > c) ? (c) : (a)));
    }

    /**
     * f = (1 - t) * p0 + t * p1;
     */
    public static double interpLinearValue(double p0, double p1, double t)
    {
        // Example: p0 = 2, p1 = 10, t = 0.25 gives 4; a t outside 0..1 extrapolates.
        return (p1 - p0) * t + p0;
    }

    public static float interpLinearValueF(float p0, float p1, float t){
        return (p1 - p0) * t + p0;
    }

    //返回插值点
    public static PointF interpLinearValueP(PointF p0, PointF p1, float t){
        float x = MTMathUtils.interpLinearValueF(p0.x,p1.x,t);
        float y = MTMathUtils.interpLinearValueF(p0.y,p1.y,t);
        return new PointF(x,y);
    }

    public static double sin(double rad)
    {
        // Returns the sine at the slot's lower angle, with no interpolation between slots (about
        // 0.000048 rad apart).
        return sinTable[radToIndex(rad)];
    }

    public static double tan(double rad)
    {
        return tanTable[radToIndex(rad)];
    }



    public static double max(double a, double b) {
        return  (a > b) ? a : b;
    }

    public static double min(double a, double b){
        return  (a > b) ? b : a;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);  // 勾股定理
    }

    public static float getInch2Mm(float inch){
        return inch*25.4f;
    }

    public static double getInch2Mm(double inch){
        return inch*INCH2MM;
    }

    public static float getMm2Inch(float mm){
        return mm*0.03937008f;
    }

    public static double getMm2Inch(double mm){
        return mm*MM2INCH;
    }

    /**
     * 求中点
     */
    public static PointF center(float x1, float y1, float x2, float y2){
        float portX = (x1 + x2) * 0.5f;
        float portY = (y1 + y2) * 0.5f;
        return new PointF(portX, portY);
    }

    public static double distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);  // 勾股定理
    }

    /**
     * 旋转角度计算
     */

    public static double getRotateAngle(PointF center, PointF mPre, PointF mCurr) {
        // 获取两直线的方向角度,弧度转为角度
        double preAngle = Math
                .atan2(center.y - mPre.y, center.x - mPre.x) * RadianRatio;
        // 旋转过后的坐标方向角度
        double currentAngle = Math
                .atan2(center.y - mCurr.y, center.x - mCurr.x) * RadianRatio;
        // atan2 results lie in (-180, 180], so the difference lies in (-360, 360); adding 360 and
        // taking % 360 maps it into [0, 360). Example: 170 then -170 gives (-340 + 360) % 360 =
        // 20.
        currentAngle = (currentAngle - preAngle + 360) % 360;
        return currentAngle;
    }

    public static PointF getRotatePoint(PointF pivotPoint, PointF point, float rotateDegree){
        PointF retPoint = new PointF(0,0);
        // Translates to the pivot, applies the 2D rotation matrix and translates back: pivot
        // (0,0), point (1,0) and 90 degrees give about (0,1).
        double arc = rotateDegree * PRE_PI_DIV_180;
        retPoint.x = (point.x - pivotPoint.x) * (float) Math.cos(arc) - (point.y - pivotPoint.y) * (float) Math.sin(arc) + pivotPoint.x;
        retPoint.y = (point.x - pivotPoint.x) * (float) Math.sin(arc) + (point.y - pivotPoint.y) * (float) Math.cos(arc) + pivotPoint.y;
        return retPoint;
    }

    /**
     * 增量旋转
     */
    public static PointF getRotatePointDelta(PointF mPosition, float rotateDegree){
        PointF retPoint = new PointF(0,0);
        double arc = rotateDegree * PRE_PI_DIV_180;
        retPoint.x = mPosition.x * (float) Math.cos(arc) - mPosition.y * (float) Math.sin(arc);
        retPoint.y = mPosition.x * (float) Math.sin(arc) + mPosition.y * (float) Math.cos(arc);

        return retPoint;
    }

    public static float getRandom(float start, float end) {
        if (start == end) {
            return start;
        }
        // Uniform in [start, end), scaled from Math.random.
        return start + (end-start)*(float)Math.random();
    }

    public static int getRandom(int start,int end) {
        if (start == end) {
            return start;
        }
        Random random = new Random();
        // The result lies in [start, end); end must exceed start, since nextInt rejects a
        // non-positive bound. A new Random is created on every call.
        return start + random.nextInt(end-start);
    }

    /**
     * @param a, source value
     * @param b, can not be 0
     */
    public static int minCommonMultiple3(int a, int b, int c) {
        // Folds pairwise: (2, 3, 4) gives lcm(3, 4) = 12, then lcm(2, 12) = 12.
        return minCommonMultiple(a, minCommonMultiple(b, c));
    }

    /**
     * Least Common Multiple
     * @param a, source value
     * @param b, can not be 0
     */
    public static int minCommonMultiple(int a, int b) {
        // a * b is computed in int before dividing, so large operands wrap. Example: (4, 6) gives
        // 24 / 2 = 12.
        return (a * b) / maxCommonDivisor(a, b);
    }

    /**
     * from low to high
     * return max common divisor, whose values without remaining number
     */
    public static int maxCommonDivisor(int a, int b) {
        // Recursive Euclid on the ordered pair: (12, 18) finds 18 % 12 = 6, then (6, 12) divides
        // evenly and returns 6. A zero operand divides by zero.
        int min = a > b ? b : a;
        int max = a > b ? a : b;
        int remainder = 0;
        if (max % min == 0) {
            remainder = min;
        } else {
            remainder = maxCommonDivisor(max % min, min);
        }
        return remainder;
    }

    /**
     * iterative version of maxCommonDivisor
     */
    public static int maxCommonDivisor2(int a, int b) {
        // Reduces a below b so the loop starts with the larger value in b; (18, 12) becomes a = 6,
        // and the loop then sets b = 6, a = 0 and returns 6. Both inputs must be nonzero.
        if (a >= b) {
            a = a % b;
            if (a == 0) {
                return b;
            }
        }

        do {
            int tmp = b;
            b = a;
            a = tmp % b;
        } while (a != 0);
        return b;
    }

    public static double degreesToRadians(double degrees) {
        return degrees * PRE_PI_DIV_180;
    }
    public final static double INCH2MM = 25.4F;
    public final static double MM2INCH = 0.03937007859349251;
    /**
     * pi / 180 and, two lines down, its reciprocal; IRadianRatio and RadianRatio alias them for
     * degree and radian conversion.
     */
    public final static double PRE_PI_DIV_180 = 0.017453292519943295769236907684886;
    public final static double IRadianRatio = PRE_PI_DIV_180;
    public final static double PRE_180_DIV_PI = 57.295779513082320876798154814105;
    public final static double RadianRatio = PRE_180_DIV_PI;

    public static double radiansToDegrees(double radian) {
        return radian * RadianRatio;
    }

    public static float remap(float value, float oldLow, float oldHigh) {
        // Maps oldLow to 0 and oldHigh to 1 without clamping; example: (15, 10, 20) gives 0.5.
        // Equal bounds divide by zero.
        return (value - oldLow) / (oldHigh - oldLow);
    }

    /**
     * Row-major product res = a × b. res must be a separate array from a and b, because later
     * entries read elements that earlier assignments would overwrite.
     */
    public static void multMatrix3x3(float[] a, float[] b, float[] res)
    {
        res[0] = a[0] * b[0] + a[1] * b[3] + a[2] * b[6];
        res[1] = a[0] * b[1] + a[1] * b[4] + a[2] * b[7];
        res[2] = a[0] * b[2] + a[1] * b[5] + a[2] * b[8];
        res[3] = a[3] * b[0] + a[4] * b[3] + a[5] * b[6];
        res[4] = a[3] * b[1] + a[4] * b[4] + a[5] * b[7];
        res[5] = a[3] * b[2] + a[4] * b[5] + a[5] * b[8];
        res[6] = a[6] * b[0] + a[7] * b[3] + a[8] * b[6];
        res[7] = a[6] * b[1] + a[7] * b[4] + a[8] * b[7];
        res[8] = a[6] * b[2] + a[7] * b[5] + a[8] * b[8];
    }

    public static float clamp(float a, float b, float c) {
        return (a < b) ? b : (a > c) ? c : a;
    }

    public static int clamp(int a, int b, int c) {
        return (a < b) ? b : (a > c) ? c : a;
    }

    public static short clamp(short a, short b, short c) {
        return (a < b) ? b : (a > c) ? c : a;
    }

    public static int limited(int a, int b, int c) {
        return (a < b) ? b : (a > c) ? c : a;
    }
    public static double limited(double a, double b, double c) {
        return (a < b) ? b : (a > c) ? c : a;
    }

    public static float max(float a, float b) {
        return  (a > b) ? a : b;
    }

    public static float min(float a, float b){
        return  (a > b) ? b : a;
    }

    public static long max(long a, long b) {
        return  (a <= b) ? b : a;
    }

    public static long min(long a, long b){
        return  (a > b) ? b : a;
    }

    public static int max(int a, int b) {
        return  (a <= b) ? b : a;
    }

    public static int min(int a, int b){
        return  (a > b) ? b : a;
    }

    public static int Align(int val, int align){
        // Rounds val down to a multiple of align, which must be a power of two for the mask to
        // work; example: (13, 4) gives 13 & ~3 = 12.
        return (val) & (~(align - 1));
    }

    public static boolean realEqual(double a, double b, double esp) {
        // True when the difference is at most esp, inclusive.
        return (Math.abs(b - a) <= esp);
    }

    public static boolean isRange(double currentValue, double min, double max) {
        return (currentValue >= min && currentValue <= max);
    }

    public static boolean isRange(float currentValue, float min, float max) {
        return (currentValue >= min && currentValue <= max);
    }

    public static boolean isRange(int value, int min, int max) {
        return (value >= min && value <= max);
    }

    //////////////////val align////////////////////////////////////////
    public static int getClosestPowerOfTwo(int val) {
        // Returns the smallest power of two not below val: the decrement keeps exact powers
        // unchanged, the shifts copy the top set bit into every lower bit, and the increment
        // carries upward. Example: 100 → 99 → 127 → 128; 64 → 63 → 64. 0 returns 0, and values
        // above 2^30 wrap to Integer.MIN_VALUE.
        val--;
        val |= val >> 1;
        val |= val >> 2;
        val |= val >> 4;
        val |= val >> 8;
        val |= val >> 16;
        val++;
        return val;
    }






}
