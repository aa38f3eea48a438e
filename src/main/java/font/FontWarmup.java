/*
 * Offers a prepare entry point with an empty body, so calling it does nothing.
 */
package font;

public final class FontWarmup {
    public static void prepare() {
    }
}
