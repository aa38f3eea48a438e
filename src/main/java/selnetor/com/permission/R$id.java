/*
 * Holds static integer identifiers for the permission tip, title and message views.
 */
package selnetor.com.permission;

public final class R$id {
    public static int messageText = 2131366791;
    public static int tipLayout = 2131366792;
    public static int titleText = 2131366797;
}
