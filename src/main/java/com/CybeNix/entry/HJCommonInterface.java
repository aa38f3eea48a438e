/*
 * Holds only integer constants for log levels and log modes; nothing here reads them.
 */
package com.CybeNix.entry;

public class HJCommonInterface {
    /**
     * By value the levels run from trace 0 up to fatal 6.
     */
    public static final int HJLOGLevel_DEBUG = 1;
    public static final int HJLOGLevel_ERROR = 4;
    public static final int HJLOGLevel_WARN = 3;
    public static final int HHJLOGLevel_FATAL = 6;
    public static final int HJLOGLevel_TRACE = 0;
    public static final int HJLOGLevel_ALARM = 5;
    public static final int HJLOGLevel_INFO = 2;
    /**
     * Mode values are distinct single bits: 1, 2, 4 and 8.
     */
    public static final int HJLogLMode_CONSOLE = 2;
    public static final int HJLogMode_NONE = 1;
    public static final int HJLLogMode_FILE = 4;
    public static final int HJLLogMode_CALLBACK = 8;
}
