/*
 * Holds two kinds of mutable public static data: int fields whose values run from 0 to 27, and int
 * arrays of 1 to 69 elements filled with large numbers. The small ints fit as positions into the
 * arrays, but nothing here ties a given index field to a given array, so a caller must pair them
 * itself and keep each index below that array's length. Neither the ints nor the arrays are final,
 * so any code can reassign a field or overwrite an array element, and later reads see the new
 * value unless it is restored.
 */
package com.bralefen;

/**
 * Final, so it cannot be subclassed; Java supplies a public no-argument constructor, but an
 * instance carries no state because every member is static.
 */
public final class R$styleable {
  /**
   * Like every index field here, this is a non-final static int: it cannot be a switch case label
   * and is read from this class at run time, not copied into callers.
   */
  public static int styleable_A = 0;
  
  public static int styleable_A0 = 0;
  
  /**
   * The fields styleable_A2 through styleable_N2 climb by one from 14 to 27, and styleable_l2 is
   * the only array here long enough, at 28 elements, to accept all of them.
   */
  public static int styleable_A2 = 14;
  
  public static int styleable_B = 1;
  
  public static int styleable_B0 = 1;
  
  public static int styleable_B1 = 0;
  
  public static int styleable_B2 = 15;
  
  public static int styleable_B3 = 0;
  
  public static int styleable_C = 2;
  
  public static int styleable_C1 = 1;
  
  public static int styleable_C2 = 16;
  
  public static int styleable_C3 = 1;
  
  public static int styleable_D = 3;
  
  public static int styleable_D1 = 2;
  
  public static int styleable_D2 = 17;
  
  public static int styleable_D3 = 2;
  
  public static int styleable_E = 4;
  
  public static int styleable_E0 = 0;
  
  public static int styleable_E1 = 4;
  
  public static int styleable_E2 = 18;
  
  public static int styleable_E3 = 3;
  
  public static int styleable_F = 5;
  
  public static int styleable_F0 = 1;
  
  public static int styleable_F1 = 5;
  
  public static int styleable_F2 = 19;
  
  public static int styleable_F3 = 4;
  
  public static int styleable_G = 6;
  
  public static int styleable_G0 = 2;
  
  public static int styleable_G1 = 6;
  
  public static int styleable_G2 = 20;
  
  public static int styleable_H = 7;
  
  public static int styleable_H0 = 3;
  
  public static int styleable_H1 = 7;
  
  public static int styleable_H2 = 21;
  
  public static int styleable_I0 = 4;
  
  public static int styleable_I1 = 8;
  
  public static int styleable_I2 = 22;
  
  public static int styleable_J1 = 9;
  
  public static int styleable_J2 = 23;
  
  public static int styleable_J3 = 0;
  
  public static int styleable_K0 = 0;
  
  public static int styleable_K1 = 10;
  
  public static int styleable_K2 = 24;
  
  public static int styleable_K3 = 1;
  
  public static int styleable_L0 = 1;
  
  public static int styleable_L1 = 11;
  
  public static int styleable_L2 = 25;
  
  public static int styleable_L3 = 2;
  
  public static int styleable_M = 0;
  
  public static int styleable_M0 = 2;
  
  public static int styleable_M1 = 12;
  
  public static int styleable_M2 = 26;
  
  public static int styleable_M3 = 3;
  
  public static int styleable_N = 1;
  
  public static int styleable_N0 = 3;
  
  /**
   * 27 is the largest index here; styleable_l2[27] reads that array's last element, 2130969990,
   * while the same index on a shorter array, for example styleable_X2 with 24 elements, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static int styleable_N2 = 27;
  
  public static int styleable_N3 = 4;
  
  public static int styleable_O = 2;
  
  public static int styleable_O0 = 4;
  
  public static int styleable_O3 = 5;
  
  public static int styleable_P = 3;
  
  public static int styleable_P0 = 5;
  
  public static int styleable_P2 = 0;
  
  public static int styleable_P3 = 6;
  
  public static int styleable_Q = 4;
  
  public static int styleable_Q1 = 0;
  
  public static int styleable_Q2 = 1;
  
  public static int styleable_Q3 = 7;
  
  public static int styleable_R = 5;
  
  public static int styleable_R0 = 0;
  
  public static int styleable_R1 = 1;
  
  public static int styleable_R2 = 2;
  
  public static int styleable_R3 = 8;
  
  public static int styleable_S = 6;
  
  public static int styleable_S0 = 1;
  
  public static int styleable_S1 = 2;
  
  public static int styleable_S2 = 3;
  
  public static int styleable_S3 = 9;
  
  public static int styleable_T = 7;
  
  public static int styleable_T0 = 2;
  
  public static int styleable_T1 = 3;
  
  public static int styleable_T3 = 10;
  
  public static int styleable_U = 8;
  
  public static int styleable_U0 = 3;
  
  public static int styleable_U1 = 4;
  
  public static int styleable_U2 = 0;
  
  public static int styleable_U3 = 11;
  
  public static int styleable_V = 9;
  
  public static int styleable_V1 = 5;
  
  public static int styleable_V2 = 1;
  
  public static int styleable_V3 = 12;
  
  public static int styleable_W = 10;
  
  public static int styleable_W0 = 0;
  
  public static int styleable_W1 = 6;
  
  public static int styleable_W3 = 13;
  
  public static int styleable_X = 11;
  
  public static int styleable_X0 = 1;
  
  public static int styleable_X1 = 7;
  
  public static int styleable_X3 = 14;
  
  public static int styleable_Y = 12;
  
  public static int styleable_Y0 = 2;
  
  public static int styleable_Y1 = 8;
  
  public static int styleable_Y2 = 0;
  
  public static int styleable_Y3 = 15;
  
  public static int styleable_Z = 13;
  
  public static int styleable_Z1 = 10;
  
  public static int styleable_Z2 = 1;
  
  public static int styleable_Z3 = 16;
  
  public static int styleable_a0 = 14;
  
  public static int styleable_a1 = 0;
  
  public static int styleable_a2 = 11;
  
  public static int styleable_a3 = 2;
  
  public static int styleable_a4 = 17;
  
  public static int styleable_b0 = 15;
  
  public static int styleable_b1 = 1;
  
  public static int styleable_b3 = 3;
  
  public static int styleable_c = 0;
  
  public static int styleable_c1 = 2;
  
  public static int styleable_c2 = 0;
  
  public static int styleable_c3 = 4;
  
  public static int styleable_d = 1;
  
  public static int styleable_d0 = 0;
  
  public static int styleable_d1 = 3;
  
  public static int styleable_d2 = 1;
  
  public static int styleable_d3 = 5;
  
  public static int styleable_e = 2;
  
  public static int styleable_e0 = 1;
  
  public static int styleable_e1 = 4;
  
  public static int styleable_e2 = 2;
  
  public static int styleable_e3 = 6;
  
  public static int styleable_f = 3;
  
  public static int styleable_f1 = 5;
  
  public static int styleable_f2 = 3;
  
  public static int styleable_f3 = 7;
  
  public static int styleable_g = 4;
  
  public static int styleable_g2 = 4;
  
  public static int styleable_g3 = 8;
  
  public static int styleable_h = 5;
  
  public static int styleable_h0 = 0;
  
  public static int styleable_h2 = 5;
  
  public static int styleable_h3 = 9;
  
  public static int styleable_i = 6;
  
  public static int styleable_i0 = 1;
  
  public static int styleable_i2 = 6;
  
  public static int styleable_i3 = 10;
  
  public static int styleable_j = 7;
  
  public static int styleable_j0 = 2;
  
  public static int styleable_j1 = 0;
  
  public static int styleable_j2 = 7;
  
  public static int styleable_j3 = 11;
  
  public static int styleable_k = 8;
  
  public static int styleable_k0 = 3;
  
  public static int styleable_k2 = 8;
  
  public static int styleable_k3 = 12;
  
  public static int styleable_l = 9;
  
  public static int styleable_l0 = 4;
  
  public static int styleable_l1 = 0;
  
  public static int styleable_l3 = 13;
  
  public static int styleable_m = 10;
  
  public static int styleable_m0 = 5;
  
  public static int styleable_m1 = 1;
  
  public static int styleable_m2 = 0;
  
  public static int styleable_m3 = 14;
  
  public static int styleable_n = 11;
  
  public static int styleable_n0 = 6;
  
  public static int styleable_n1 = 2;
  
  public static int styleable_n2 = 1;
  
  public static int styleable_n3 = 15;
  
  public static int styleable_o = 12;
  
  public static int styleable_o0 = 7;
  
  public static int styleable_o2 = 2;
  
  public static int styleable_o3 = 16;
  
  public static int styleable_p0 = 8;
  
  public static int styleable_p2 = 3;
  
  public static int styleable_p3 = 17;
  
  public static int styleable_q = 0;
  
  public static int styleable_q0 = 9;
  
  public static int styleable_q2 = 4;
  
  public static int styleable_q3 = 18;
  
  public static int styleable_r = 2;
  
  public static int styleable_r0 = 10;
  
  public static int styleable_r1 = 0;
  
  public static int styleable_r2 = 5;
  
  public static int styleable_r3 = 19;
  
  public static int styleable_s = 3;
  
  public static int styleable_s0 = 11;
  
  public static int styleable_s1 = 1;
  
  public static int styleable_s2 = 6;
  
  public static int styleable_s3 = 20;
  
  public static int styleable_t = 4;
  
  public static int styleable_t0 = 12;
  
  public static int styleable_t1 = 2;
  
  public static int styleable_t2 = 7;
  
  public static int styleable_t3 = 21;
  
  public static int styleable_u = 5;
  
  public static int styleable_u0 = 13;
  
  public static int styleable_u1 = 3;
  
  public static int styleable_u2 = 8;
  
  public static int styleable_u3 = 22;
  
  public static int styleable_v = 6;
  
  public static int styleable_v0 = 14;
  
  public static int styleable_v1 = 4;
  
  public static int styleable_v2 = 9;
  
  public static int styleable_v3 = 23;
  
  public static int styleable_w = 7;
  
  public static int styleable_w2 = 10;
  
  /**
   * Several fields share a value, for example styleable_x0, styleable_x1 and styleable_x3 all hold
   * 0, so an index alone does not tell which field supplied it.
   */
  public static int styleable_x0 = 0;
  
  public static int styleable_x1 = 0;
  
  public static int styleable_x2 = 11;
  
  public static int styleable_x3 = 0;
  
  public static int styleable_y1 = 1;
  
  public static int styleable_y2 = 12;
  
  public static int styleable_y3 = 1;
  
  public static int styleable_z1 = 2;
  
  public static int styleable_z2 = 13;
  
  /**
   * Eleven elements, so positions 0 through 10 are in range; styleable_a[11] would throw, so an
   * index field such as styleable_X, which holds 11, is out of range for this array.
   */
  public static int[] styleable_a = new int[] { 2130968834, 2130968884, 2130969083, 2130969202, 2130969203, 2130969512, 2130970048, 2130970110, 2130970139, 2130970255, 2130970378 };
  
  /**
   * Thirteen elements with the consecutive values 2130968666 through 2130968678, so position 12
   * holds 2130968678.
   */
  public static int[] styleable_b = new int[] { 
      2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 
      2130968676, 2130968677, 2130968678 };
  
  /**
   * Eight consecutive values, 2130968653 through 2130968660, at positions 0 through 7.
   */
  public static int[] styleable_p = new int[] { 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660 };
  
  /**
   * Twelve consecutive values, 2130968739 through 2130968750, so position 11 is the last one in
   * range.
   */
  public static int[] styleable_x = new int[] { 
      2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 
      2130968749, 2130968750 };
  
  /**
   * Six values in two consecutive runs, 2130968790 to 2130968791 and 2130968900 to 2130968903, so
   * position 2 jumps to 2130968900.
   */
  public static int[] styleable_y = new int[] { 2130968790, 2130968791, 2130968900, 2130968901, 2130968902, 2130968903 };
  
  /**
   * Eight values with 2130968893 absent, so position 4 holds 2130968894 rather than the integer
   * right after position 3's 2130968892.
   */
  public static int[] styleable_z = new int[] { 2130968889, 2130968890, 2130968891, 2130968892, 2130968894, 2130968895, 2130968896, 2130968897 };
  
  /**
   * Six consecutive values, 2130968996 through 2130969001.
   */
  public static int[] styleable_I = new int[] { 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001 };
  
  /**
   * A single element, so only position 0 is in range and every index above 0 throws.
   */
  public static int[] styleable_J = new int[] { 2130969163 };
  
  /**
   * Eight elements whose first, 16842927, is far smaller than the seven that follow it.
   */
  public static int[] styleable_K = new int[] { 16842927, 2130969017, 2130969557, 2130969558, 2130969817, 2130969819, 2130970168, 2130970291 };
  
  /**
   * Sixteen consecutive values, 2130969058 through 2130969073, at positions 0 through 15.
   */
  public static int[] styleable_L = new int[] { 
      2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 
      2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073 };
  
  /**
   * Two elements, so only positions 0 and 1 are in range.
   */
  public static int[] styleable_c0 = new int[] { 2130968642, 2130969218 };
  
  public static int[] styleable_f0 = new int[] { 2130969821, 2130969822 };
  
  /**
   * Fifteen consecutive values, 2130969274 through 2130969288, so position 14 is the last.
   */
  public static int[] styleable_g0 = new int[] { 
      2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 
      2130969284, 2130969285, 2130969286, 2130969287, 2130969288 };
  
  /**
   * A single element; only position 0 is in range.
   */
  public static int[] styleable_w0 = new int[] { 2130970089 };
  
  public static int[] styleable_y0 = new int[] { 2130969256, 2130969294, 2130969735, 2130969736, 2130969783 };
  
  public static int[] styleable_z0 = new int[] { 2130970346, 2130970347 };
  
  /**
   * Five elements, positions 0 through 4.
   */
  public static int[] styleable_C0 = new int[] { 2130969005, 2130969051, 2130969688, 2130970024, 2130970266 };
  
  public static int[] styleable_D0 = new int[] { 2130968645, 2130968650, 2130969338, 2130969550, 2130970225 };
  
  /**
   * Six consecutive values, 2130969551 through 2130969556.
   */
  public static int[] styleable_J0 = new int[] { 2130969551, 2130969552, 2130969553, 2130969554, 2130969555, 2130969556 };
  
  /**
   * Four elements, the first three consecutive and the fourth, 2130969350, well apart from them.
   */
  public static int[] styleable_Q0 = new int[] { 2130968817, 2130968818, 2130968819, 2130969350 };
  
  public static int[] styleable_V0 = new int[] { 2130969267, 2130969268, 2130969269 };
  
  public static int[] styleable_Z0 = new int[] { 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671 };
  
  /**
   * Nineteen elements; the run 2130970270 to 2130970276 skips 2130970277, so position 18 holds
   * 2130970278.
   */
  public static int[] styleable_g1 = new int[] { 
      2130968736, 2130968737, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 
      2130969348, 2130970270, 2130970271, 2130970272, 2130970273, 2130970274, 2130970275, 2130970276, 2130970278 };
  
  public static int[] styleable_h1 = new int[] { 2130969779, 2130969780, 2130969781, 2130969782, 2130969784 };
  
  public static int[] styleable_i1 = new int[] { 2130969672 };
  
  public static int[] styleable_k1 = new int[] { 2130969027, 2130969495, 2130969673 };
  
  public static int[] styleable_o1 = new int[] { 2130969208 };
  
  /**
   * Twenty-five elements: 2130969055 at position 0, then the consecutive values 2130969827 through
   * 2130969850 at positions 1 to 24.
   */
  public static int[] styleable_p1 = new int[] { 
      2130969055, 2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969835, 
      2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969844, 2130969845, 
      2130969846, 2130969847, 2130969848, 2130969849, 2130969850 };
  
  public static int[] styleable_q1 = new int[] { 2130969767, 2130969768, 2130969769, 2130969770, 2130969771 };
  
  public static int[] styleable_w1 = new int[] { 2130969857, 2130969858, 2130969859 };
  
  /**
   * Thirteen elements, twelve of which also appear in styleable_p1; only the last, 2130969851, is
   * not in that array, and the shared values sit at different positions in the two arrays.
   */
  public static int[] styleable_A1 = new int[] { 
      2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969838, 2130969839, 2130969841, 2130969842, 2130969843, 
      2130969849, 2130969850, 2130969851 };
  
  public static int[] styleable_N1 = new int[] { 2130969293, 2130969295, 2130969297 };
  
  public static int[] styleable_O1 = new int[] { 2130969852, 2130969853, 2130969854, 2130969855, 2130969856 };
  
  /**
   * Twelve consecutive values, 2130969873 through 2130969884.
   */
  public static int[] styleable_P1 = new int[] { 
      2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 
      2130969883, 2130969884 };
  
  /**
   * Nine consecutive values, 2130969864 through 2130969872.
   */
  public static int[] styleable_b2 = new int[] { 2130969864, 2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969872 };
  
  /**
   * Twenty-eight consecutive values, 2130969963 through 2130969990, the only array here with room
   * for index 27.
   */
  public static int[] styleable_l2 = new int[] { 
      2130969963, 2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 
      2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 
      2130969983, 2130969984, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989, 2130969990 };
  
  public static int[] styleable_O2 = new int[] { 2130969483, 2130969484, 2130969949, 2130969952 };
  
  public static int[] styleable_T2 = new int[] { 2130969719, 2130969720 };
  
  /**
   * Eight elements: 16843037 first, then the consecutive values 2130970132 through 2130970138.
   */
  public static int[] styleable_W2 = new int[] { 16843037, 2130970132, 2130970133, 2130970134, 2130970135, 2130970136, 2130970137, 2130970138 };
  
  /**
   * Twenty-four consecutive values, 2130970322 through 2130970345, so position 23 is the last and
   * index fields holding 24 or more throw here.
   */
  public static int[] styleable_X2 = new int[] { 
      2130970322, 2130970323, 2130970324, 2130970325, 2130970326, 2130970327, 2130970328, 2130970329, 2130970330, 2130970331, 
      2130970332, 2130970333, 2130970334, 2130970335, 2130970336, 2130970337, 2130970338, 2130970339, 2130970340, 2130970341, 
      2130970342, 2130970343, 2130970344, 2130970345 };
  
  public static int[] styleable_w3 = new int[] { 2130969376, 2130970160 };
  
  public static int[] styleable_z3 = new int[] { 2130968687, 2130969756, 2130969863, 2130970130, 2130970299, 2130970524 };
  
  public static int[] styleable_A3 = new int[] { 2130969136, 2130969137, 2130970070, 2130970071, 2130970072 };
  
  public static int[] styleable_G3 = new int[] { 2130969491, 2130970220, 2130970262, 2130970263, 2130970264, 2130970265 };
  
  public static int[] styleable_H3 = new int[] { 2130968665, 2130968886, 2130969057, 2130970219 };
  
  /**
   * Eighteen consecutive values, 2130970447 through 2130970464, at positions 0 through 17.
   */
  public static int[] styleable_I3 = new int[] { 
      2130970447, 2130970448, 2130970449, 2130970450, 2130970451, 2130970452, 2130970453, 2130970454, 2130970455, 2130970456, 
      2130970457, 2130970458, 2130970459, 2130970460, 2130970461, 2130970462, 2130970463, 2130970464 };
  
  /**
   * The longest array here, at 69 elements, so positions 0 through 68 are in range; its first two
   * values, 16842752 and 16842970, are far smaller than the rest.
   */
  public static int[] styleable_b4 = new int[] { 
      16842752, 16842970, 2130968578, 2130968634, 2130968906, 2130968959, 2130969097, 2130969133, 2130969196, 2130969198, 
      2130969199, 2130969211, 2130969217, 2130969239, 2130969240, 2130969292, 2130969337, 2130969351, 2130969375, 2130969402, 
      2130969413, 2130969532, 2130969607, 2130969611, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969722, 
      2130969737, 2130969741, 2130969742, 2130969745, 2130969746, 2130969748, 2130969750, 2130969751, 2130969942, 2130969991, 
      2130969992, 2130969993, 2130970027, 2130970028, 2130970029, 2130970035, 2130970036, 2130970037, 2130970038, 2130970039, 
      2130970040, 2130970041, 2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970047, 2130970116, 2130970218, 
      2130970226, 2130970253, 2130970280, 2130970379, 2130970380, 2130970386, 2130970387, 2130970467, 2130970472 };
  
  /**
   * Ten elements, positions 0 through 9.
   */
  public static int[] styleable_c4 = new int[] { 
      2130968624, 2130968637, 2130968643, 2130968647, 2130968907, 2130968909, 2130969039, 2130969415, 2130969777, 2130970127 };
  
  /**
   * Five consecutive values, 2130970525 through 2130970529.
   */
  public static int[] styleable_d4 = new int[] { 2130970525, 2130970526, 2130970527, 2130970528, 2130970529 };
}
