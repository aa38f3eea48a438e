/*
 * Holds the process-wide logger and debug switch used by the permission code, starting with
 * built-in defaults. A Config built through its Builder can be applied only once with init. Later
 * calls, and calls with a null config, return false and change nothing.
 */
package selnetor.com.permission.runtime;

public final class PermissionRuntime {
    private static boolean initialized;

    /**
     * Formats a fileName:line [priority] message string that is then discarded; the other methods
     * do nothing and getLogPath returns null.
     */
    private static final PermissionLogger defaultLogger = new PermissionLogger() {
        @Override
        public void log(String tag, String fileName, int line, String priority, String message) {
            StringBuilder sb = new StringBuilder();
            sb.append(fileName).append(":").append(line).append(" [").append(priority).append("] ").append(message);
        }

        @Override
        public void logThrowable(String tag, Throwable throwable) {
        }

        @Override
        public void appenderClose() {
        }

        @Override
        public String getLogPath() {
            return null;
        }
    };

    private static final PermissionDebug defaultDebug = new PermissionDebug() {
        @Override
        public boolean isEnabled() {
            return false;
        }
    };

    /**
     * volatile so getLogger and isDebug, which take no lock, see the values written by the
     * synchronized init.
     */
    private static volatile PermissionLogger logger = defaultLogger;
    private static volatile PermissionDebug debug = defaultDebug;

    public static PermissionLogger getLogger() {
        return logger;
    }

    public static synchronized boolean init(Config config) {
        if (initialized || config == null) {
            return false;
        }
        // A null logger or debug in the config falls back to its default, so either may be left
        // unset.
        logger = Config.getLogger(config) != null ? Config.getLogger(config) : defaultLogger;
        debug = Config.getDebug(config) != null ? Config.getDebug(config) : defaultDebug;
        initialized = true;
        return true;
    }

    public static boolean isDebug() {
        return debug.isEnabled();
    }

    /**
     * Immutable snapshot of a Builder's logger and debug; its static getters let init read the
     * private fields.
     */
    public static final class Config {

        private final PermissionLogger logger;
        private final PermissionDebug debug;

        private Config(Builder builder) {
            logger = Builder.getLogger(builder);
            debug = Builder.getDebug(builder);
        }

        static PermissionLogger getLogger(Config config) {
            return config.logger;
        }

        static PermissionDebug getDebug(Config config) {
            return config.debug;
        }

        public static final class Builder {

            private PermissionLogger logger;
            private PermissionDebug debug;

            static PermissionLogger getLogger(Builder builder) {
                return builder.logger;
            }

            static PermissionDebug getDebug(Builder builder) {
                return builder.debug;
            }

            /**
             * Setters return the builder for chaining; an unset value stays null until init
             * replaces it with the default.
             */
            public Builder setLogger(PermissionLogger logger) {
                this.logger = logger;
                return this;
            }

            public Builder setDebug(PermissionDebug debug) {
                this.debug = debug;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
