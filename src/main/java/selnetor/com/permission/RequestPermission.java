package selnetor.com.permission;

import selnetor.com.permission.request.RequestInterface;
import selnetor.com.permission.source.Source;

/** Entry of the permission library: its factory turns a Source into a request. */
public class RequestPermission {

    public abstract static class PermissionRequestFactory {
        public abstract RequestInterface createRequest(Source s);
    }
}
