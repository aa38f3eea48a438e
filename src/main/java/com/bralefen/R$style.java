/*
 * Holds thirty-eight public static int fields named with the prefix style_, each set by its
 * initializer and read elsewhere; no method here reads or changes them. The fields are not final,
 * so any code in the program can reassign one at run time, and later reads return the stored value
 * instead of the initializer.
 */
package com.bralefen;

/**
 * Final, so it cannot be subclassed; with no constructor written, Java supplies a public
 * no-argument one, but every member is static, so an instance carries no state.
 */
public final class R$style {
  /**
   * A non-final field is not a compile-time constant, so it cannot be a switch case label, and
   * javac does not inline it into reading classes; they fetch it from here when they run.
   */
  public static int style_A = 2131952719;
  
  public static int style_B = 2131952737;
  
  public static int style_C = 2131952768;
  
  public static int style_D = 2131952792;
  
  public static int style_E = 2131952801;
  
  public static int style_F = 2131952814;
  
  public static int style_G = 2131952985;
  
  public static int style_H = 2131953014;
  
  public static int style_I = 2131953043;
  
  public static int style_J = 2131953147;
  
  public static int style_K = 2131953182;
  
  public static int style_L = 2131953201;
  
  /**
   * Lowercase names hold smaller numbers than uppercase ones; style_a is 2131951642, below style_A
   * at 2131952719.
   */
  public static int style_a = 2131951642;
  
  public static int style_b = 2131951878;
  
  public static int style_c = 2131951879;
  
  public static int style_d = 2131951880;
  
  public static int style_e = 2131951881;
  
  public static int style_f = 2131951883;
  
  public static int style_g = 2131951895;
  
  public static int style_h = 2131951899;
  
  public static int style_i = 2131951896;
  
  public static int style_j = 2131951903;
  
  public static int style_k = 2131951916;
  
  public static int style_l = 2131951960;
  
  public static int style_m = 2131951967;
  
  public static int style_n = 2131952014;
  
  public static int style_o = 2131952015;
  
  public static int style_p = 2131952068;
  
  public static int style_q = 2131952073;
  
  public static int style_r = 2131952336;
  
  public static int style_s = 2131952352;
  
  public static int style_t = 2131952574;
  
  public static int style_u = 2131952603;
  
  public static int style_v = 2131952659;
  
  public static int style_w = 2131952663;
  
  public static int style_x = 2131952686;
  
  public static int style_y = 2131952698;
  
  public static int style_z = 2131952699;
}
