/*
 * Holds four int arrays and three int indexes, all set in the static initializer. Every index is
 * 0, which is in bounds for every array, since each array has at least one element.
 */
package com.bralefen.knightgroup;

public final class R$styleable
{
    public static int[] styleableAttrsGroupA;
    public static int[] styleableAttrsGroupB;
    public static int styleableIndexC;
    public static int[] styleableAttrsGroupD;
    public static int styleableIndexE;
    public static int[] styleableAttrsGroupF;
    public static int styleableIndexG;
    
    static {
        // Each array is a new object held in a public non-final field, so any code can replace the
        // field or change its elements.
        R$styleable.styleableAttrsGroupA = new int[] { 2130969817, 2130969820, 2130969823, 2130969824 };
        R$styleable.styleableIndexC = 0;
        R$styleable.styleableAttrsGroupB = new int[] { 2130968722 };
        R$styleable.styleableAttrsGroupD = new int[] { 2130970279 };
        R$styleable.styleableIndexE = 0;
        R$styleable.styleableAttrsGroupF = new int[] { 2130969631 };
        R$styleable.styleableIndexG = 0;
    }
}
