/*
 * Supplies RequestPermission with request objects, wrapping each given Source in a new Request.
 */
package selnetor.com.permission.request;

import selnetor.com.permission.RequestPermission;
import selnetor.com.permission.source.Source;

public class RequestFactory extends RequestPermission.PermissionRequestFactory {

    @Override
    public RequestInterface createRequest(Source s) {
        return new Request(s);
    }
}
