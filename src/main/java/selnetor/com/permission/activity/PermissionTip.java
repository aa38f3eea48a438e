package selnetor.com.permission.activity;

/** Title and message that PermissionActivity shows above the system dialog of one permission. */
public class PermissionTip {
    private final String title;
    private final String message;

    public PermissionTip(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
