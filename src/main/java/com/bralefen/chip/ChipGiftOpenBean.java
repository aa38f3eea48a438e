package com.bralefen.chip;

/**
 * The server's answer to opening a chip: type 1 shows the prize in a dialog, type 2 opens the page
 * jump_to, other types fly the chip to the gift target; is_null when the chip held nothing.
 */
public class ChipGiftOpenBean {
    public int type;
    public boolean is_null;
    public String jump_to;
    public Dialog dialog;

    /** What the prize dialog shows. */
    public static class Dialog {
        public String title;
        public String content;
        public String icon;
    }

    @Override
    public String toString() {
        return "ChipGiftOpenBean{type=" + type + ", is_null=" + is_null + ", jump_to=" + jump_to + '}';
    }
}
