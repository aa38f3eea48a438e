/*
 * Holds public static int fields, one per identifier, each initialized to the number that ends its
 * own name. Callers read them by field name, so the order of declarations has no effect on their
 * values. None is final, so code elsewhere could reassign one, and the number in a name would then
 * no longer match its value.
 */
package com.bralefen.localvideosdk;

public final class R$id {
    public static int id_2131361997 = 2131361997;
    /**
     * Declared out of numeric order, between id_2131361997 and id_2131362190; its value still
     * equals its name's number.
     */
    public static int id_2131370162 = 2131370162;
    public static int id_2131362190 = 2131362190;
    /**
     * Also out of numeric order, like id_2131370162 above; nothing in the class sorts or indexes
     * these fields.
     */
    public static int id_2131370163 = 2131370163;
    public static int id_2131362433 = 2131362433;
    public static int id_2131362449 = 2131362449;
    public static int id_2131362463 = 2131362463;
    public static int id_2131362470 = 2131362470;
    public static int id_2131362482 = 2131362482;
    public static int id_2131362484 = 2131362484;
    public static int id_2131362491 = 2131362491;
    public static int id_2131362500 = 2131362500;
    public static int id_2131362501 = 2131362501;
    public static int id_2131362521 = 2131362521;
    public static int id_2131362540 = 2131362540;
    public static int id_2131362548 = 2131362548;
    public static int id_2131362557 = 2131362557;
    public static int id_2131362592 = 2131362592;
    public static int id_2131362639 = 2131362639;
    public static int id_2131363111 = 2131363111;
    public static int id_2131363312 = 2131363312;
    public static int id_2131363544 = 2131363544;
    public static int id_2131364014 = 2131364014;
    public static int id_2131364817 = 2131364817;
    public static int id_2131364819 = 2131364819;
    public static int id_2131364820 = 2131364820;
    public static int id_2131365820 = 2131365820;
    public static int id_2131365963 = 2131365963;
    public static int id_2131366105 = 2131366105;
    public static int id_2131366961 = 2131366961;
    public static int id_2131366964 = 2131366964;
    public static int id_2131366989 = 2131366989;
    public static int id_2131367286 = 2131367286;
    public static int id_2131367287 = 2131367287;
    public static int id_2131367289 = 2131367289;
    public static int id_2131367291 = 2131367291;
    public static int id_2131367296 = 2131367296;
    public static int id_2131367297 = 2131367297;
    public static int id_2131367598 = 2131367598;
    public static int id_2131367617 = 2131367617;
    public static int id_2131367636 = 2131367636;
    public static int id_2131367693 = 2131367693;
    public static int id_2131368376 = 2131368376;
    public static int id_2131368537 = 2131368537;
    public static int id_2131368699 = 2131368699;
    public static int id_2131368702 = 2131368702;
    public static int id_2131368705 = 2131368705;
    public static int id_2131369479 = 2131369479;
    public static int id_2131369557 = 2131369557;
    public static int id_2131369571 = 2131369571;
    public static int id_2131369759 = 2131369759;
    public static int id_2131369804 = 2131369804;
    public static int id_2131369808 = 2131369808;
    public static int id_2131369883 = 2131369883;
}
