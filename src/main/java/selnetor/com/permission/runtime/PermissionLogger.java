/*
 * Defines the logging operations PermissionRuntime exposes through getLogger, such as
 * PermissionActivity's error report.
 */
package selnetor.com.permission.runtime;

public interface PermissionLogger {

    void log(String tag, String fileName, int line, String priority, String message);

    void logThrowable(String priority, Throwable e);

    void appenderClose();

    String getLogPath();
}
