/*
 * Holds two mutable static int fields, each initialised to the number in its own name.
 */
package com.bralefen.jiaoyoucard;

public final class R$drawable {
	public static int drawable_2131167617 = 2131167617;
	public static int drawable_2131167618 = 2131167618;
}
