package sud.mgp.util.text;

/** Stand-in for the game SDK's text helper. */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null or a string of whitespace only. */
    public static boolean isSpace(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
