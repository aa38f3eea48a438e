/*
 * Integer ID of a single style resource, as a mutable static field.
 */
package com.bralefen.nearby.live;

public final class R$style {
    public static int style_7f1303d0 = 2131952592;
}
