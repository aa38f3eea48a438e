package selnetor.com.permission.source;

import android.content.Context;

/** Where a permission request starts from: the context that launches PermissionActivity. */
public class Source {
    private final Context context;

    public Source(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
