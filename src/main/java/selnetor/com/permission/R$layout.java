/*
 * Holds the static integer identifier of the permission screen layout.
 */
package selnetor.com.permission;

public final class R$layout {
    public static int permissionLayout = 2131625576;
}
