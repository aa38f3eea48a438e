// Stand-in for the speech recognition SDK's log thread factory (com.ishumei.smrtasr, not served by
// any registry): one daemon thread named after the logger's tag.
package com.ishumei.smrtasr.log;

import java.util.concurrent.ThreadFactory;

public class LogThreadFactory implements ThreadFactory {
    private final FileLogger logger;

    public LogThreadFactory(FileLogger logger) {
        this.logger = logger;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, logger.getTag() + "-log");
        t.setDaemon(true);
        return t;
    }
}
