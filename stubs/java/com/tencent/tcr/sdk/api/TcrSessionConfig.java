// Stand-in for the TCR SDK's session settings (see TcrSdk.java).
package com.tencent.tcr.sdk.api;

public class TcrSessionConfig {
    public final TcrSession.Observer observer;
    public final long connectTimeout;
    public final int idleThreshold;

    private TcrSessionConfig(Builder builder) {
        observer = builder.observer;
        connectTimeout = builder.connectTimeout;
        idleThreshold = builder.idleThreshold;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private TcrSession.Observer observer;
        private long connectTimeout;
        private int idleThreshold;

        public Builder observer(TcrSession.Observer observer) {
            this.observer = observer;
            return this;
        }

        public Builder connectTimeout(long ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder idleThreshold(int seconds) {
            idleThreshold = seconds;
            return this;
        }

        public TcrSessionConfig build() {
            return new TcrSessionConfig(this);
        }
    }
}
