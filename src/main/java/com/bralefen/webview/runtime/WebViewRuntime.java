/*
 * Holds the process-wide WebView collaborators behind static getters: the logger, debug reporter,
 * task scheduler and observability adapter. Until install succeeds, the getters return built-in
 * defaults: a logger and a reporter that discard everything, a thread-per-task scheduler, and the
 * default adapter. install accepts one Config per process. The first non-null Config replaces
 * every collaborator, using the default for each null member, and later calls change nothing.
 * Because the fields are volatile, the getters read the current values without locking.
 */
package com.bralefen.webview.runtime;

public final class WebViewRuntime {

    /**
     * An immutable snapshot of a Builder. build copies the builder's current values, so later
     * setter calls do not change configs that are already built.
     */
    public static final class Config {

        private final WebViewLogger logger;
        private final WebViewDebugReporter debugReporter;
        private final WebViewTaskScheduler taskScheduler;
        private final WebViewObservabilityAdapter observabilityAdapter;

        private Config(Builder builder) {
            this.logger = builder.logger;
            this.debugReporter = builder.debugReporter;
            this.taskScheduler = builder.taskScheduler;
            this.observabilityAdapter = builder.observabilityAdapter;
        }

        /**
         * The setters return the builder for chaining. Members left unset stay null and are
         * replaced by the defaults at install.
         */
        public static final class Builder {

            private WebViewLogger logger;
            private WebViewDebugReporter debugReporter;
            private WebViewTaskScheduler taskScheduler;
            private WebViewObservabilityAdapter observabilityAdapter;

            public Builder setLogger(WebViewLogger logger) {
                this.logger = logger;
                return this;
            }

            public Builder setDebugReporter(WebViewDebugReporter debugReporter) {
                this.debugReporter = debugReporter;
                return this;
            }

            public Builder setTaskScheduler(WebViewTaskScheduler taskScheduler) {
                this.taskScheduler = taskScheduler;
                return this;
            }

            public Builder setObservabilityAdapter(WebViewObservabilityAdapter observabilityAdapter) {
                this.observabilityAdapter = observabilityAdapter;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }


    private static final WebViewLogger noOpLogger = new WebViewLogger() {
        @Override
        public void error(String tag, String message) {
            // no-op
        }
    };

    private static final WebViewDebugReporter noOpDebugReporter = new WebViewDebugReporter() {
        @Override
        public void reportJsParseError(String js, Throwable throwable) {
            // no-op
        }
    };

    /**
     * Starts a new thread for every task, so tasks run concurrently and in no guaranteed order.
     */
    private static final WebViewTaskScheduler threadTaskScheduler = new WebViewTaskScheduler() {
        @Override
        public void postIo(Runnable runnable, long delayMills) {
            // A null task is dropped without starting a thread.
            if (runnable == null) return;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A zero or negative delay runs the task at once on the new thread. For a
                    // delay of 250, the thread sleeps 250 ms first.
                    if (delayMills > 0) {
                        try {
                            Thread.sleep(delayMills);
                        } catch (InterruptedException e) {
                            // An interruption during the delay restores the interrupt flag and
                            // drops the task without running it.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                    runnable.run();
                }
            }, "webview-runtime-io").start();
        }
    };

    private static final WebViewObservabilityAdapter defaultObservabilityAdapter =
            new DefaultWebViewObservabilityAdapter();

    /**
     * This flag is only read and written inside the synchronized install method, so it does not
     * need to be volatile.
     */
    private static boolean installed = false;

    private static volatile WebViewLogger logger = noOpLogger;

    private static volatile WebViewDebugReporter debugReporter = noOpDebugReporter;

    private static volatile WebViewTaskScheduler taskScheduler = threadTaskScheduler;

    private static volatile WebViewObservabilityAdapter observabilityAdapter = defaultObservabilityAdapter;

    private WebViewRuntime() {
    }


    /**
     * Returns true only for the first call with a non-null config. A null config returns false and
     * leaves installed unset, so a later call can still succeed.
     */
    public static synchronized boolean install(Config config) {
        if (!installed && config != null) {
            logger = config.logger != null ? config.logger : noOpLogger;
            debugReporter = config.debugReporter != null ? config.debugReporter : noOpDebugReporter;
            taskScheduler = config.taskScheduler != null ? config.taskScheduler : threadTaskScheduler;
            observabilityAdapter = config.observabilityAdapter != null ? config.observabilityAdapter : defaultObservabilityAdapter;
            installed = true;
            return true;
        }
        return false;
    }

    public static WebViewLogger logger() {
        return logger;
    }

    public static WebViewDebugReporter debugReporter() {
        return debugReporter;
    }

    public static WebViewTaskScheduler taskScheduler() {
        return taskScheduler;
    }

    public static WebViewObservabilityAdapter observabilityAdapter() {
        return observabilityAdapter;
    }
}
