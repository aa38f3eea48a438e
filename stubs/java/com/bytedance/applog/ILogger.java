// Stand-in for the analytics collector SDK's logger hook (no registry serves the SDK).
package com.bytedance.applog;

public interface ILogger {
    void log(String message, Throwable t);
}
