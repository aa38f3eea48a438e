/*
 * Reports whether debug mode is on; PermissionRuntime.isDebug forwards to it.
 */
package selnetor.com.permission.runtime;

public interface PermissionDebug {
    boolean isEnabled();
}
