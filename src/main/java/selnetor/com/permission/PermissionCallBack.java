package selnetor.com.permission;

import java.util.List;

/**
 * Outcome of a runtime permission request, with the permissions concerned. onShowRationale is
 * asked first for the permissions the user refused before; true means the caller explains them
 * itself and the request stops there.
 */
public interface PermissionCallBack {
    void onGranted(List<String> permissions);

    void onDenied(List<String> permissions);

    boolean onShowRationale(List<String> permissions);
}
