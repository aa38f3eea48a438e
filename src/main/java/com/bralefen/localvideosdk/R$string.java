/*
 * Holds twenty-three public static int fields, each initialized to the number that ends its own
 * name. The fields are public and not final, so any code can read them and also overwrite them. No
 * method or other logic is present.
 */
package com.bralefen.localvideosdk;

public final class R$string {
    public static int string_2131299247 = 2131299247;
    public static int string_2131301412 = 2131301412;
    public static int string_2131301896 = 2131301896;
    public static int string_2131301897 = 2131301897;
    public static int string_2131301907 = 2131301907;
    public static int string_2131301909 = 2131301909;
    public static int string_2131301910 = 2131301910;
    public static int string_2131301913 = 2131301913;
    public static int string_2131301915 = 2131301915;
    public static int string_2131301921 = 2131301921;
    public static int string_2131301922 = 2131301922;
    public static int string_2131301929 = 2131301929;
    public static int string_2131301930 = 2131301930;
    public static int string_2131301931 = 2131301931;
    public static int string_2131301932 = 2131301932;
    public static int string_2131301933 = 2131301933;
    public static int string_2131301935 = 2131301935;
    public static int string_2131301936 = 2131301936;
    public static int string_2131301946 = 2131301946;
    public static int string_2131301947 = 2131301947;
    public static int string_2131301948 = 2131301948;
    public static int string_2131301949 = 2131301949;
    public static int string_2131301950 = 2131301950;
}
