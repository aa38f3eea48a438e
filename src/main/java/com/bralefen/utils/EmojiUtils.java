package com.bralefen.utils;

/**
 * Tells whether text holds an emoji character (pictographs, symbols and dingbats, flags, and the
 * variation selector and joiner that build emoji sequences).
 */
public class EmojiUtils {

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // pictographs, emoticons, transport, flags
                || (cp >= 0x2600 && cp <= 0x27BF)  // miscellaneous symbols and dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF)  // arrows and stars
                || (cp >= 0x2190 && cp <= 0x21FF)  // arrows
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122
                || (cp >= 0xE0020 && cp <= 0xE007F);  // tag sequences
    }
}
