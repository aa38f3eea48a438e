/*
 * The attrs array lists attribute IDs; each index field gives one's position there.
 */
package com.bralefen.nearby.live;

public final class R$styleable {
    public static int attr_010100c4 = 0;
    public static int attr_7f04006e = 1;
    public static int attr_7f040605 = 2;
    public static int[] attrs = {16842948, 2130968686, 2130970117};
}
