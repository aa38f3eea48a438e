package selnetor.com.permission.request;

import selnetor.com.permission.activity.PermissionActivity;
import selnetor.com.permission.source.Source;

/** Runs a permission request through PermissionActivity from the source's context. */
public class Request implements RequestInterface {
    private final Source source;

    public Request(Source source) {
        this.source = source;
    }

    @Override
    public void start(String[] permissions, PermissionActivity.RequestListener listener) {
        PermissionActivity.start(source.getContext(), permissions, listener);
    }
}
