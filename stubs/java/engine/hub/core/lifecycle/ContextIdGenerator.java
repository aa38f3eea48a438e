package engine.hub.core.lifecycle;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the game SDK's context-id source: ids count up from 1 and are never 0. */
public class ContextIdGenerator {
    private final AtomicLong last = new AtomicLong();

    public long nextId() {
        long id = last.incrementAndGet();
        if (id == 0L) {
            id = last.incrementAndGet();
        }
        return id;
    }
}
