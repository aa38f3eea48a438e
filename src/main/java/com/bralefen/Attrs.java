package com.bralefen;

/**
 * Attribute sets that custom views read by index (see their declare-styleable in
 * res/values/attrs_views.xml, whose order the indices follow).
 */
public final class Attrs {
    /** MultModeButton: 0-2 enabled, 3-5 pressed, 6-8 disabled drawables; ButtonLayout: 9-16. */
    public static final int[] modeButtonStyleable = R.styleable.ModeButton;
    /** PullScrollView: 1 top height, 2 bottom height. */
    public static final int[] pullScrollStyleable = R.styleable.PullScrollView;
    /** CircleImageViewNew: 0 border width, 1 border colour. */
    public static final int[] CircleImageViewNew = R.styleable.CircleImageViewNew;

    private Attrs() {
    }
}
