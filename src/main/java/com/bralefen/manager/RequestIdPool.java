package com.bralefen.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the room activity id ("room_act_id") that the sync requests of a room carry, keyed by the
 * room's relate id. The sync pollers read it from any thread.
 */
public class RequestIdPool {
    private static final RequestIdPool INSTANCE = new RequestIdPool();

    private final Map<String, String> roomActIds = new ConcurrentHashMap<>();

    private RequestIdPool() {
    }

    public static RequestIdPool getInstance() {
        return INSTANCE;
    }

    /** The act id held for this relate id, or null when none is held. */
    public String getRoomActId(String relateId) {
        if (relateId == null) {
            return null;
        }
        return roomActIds.get(relateId);
    }

    /** Holds the act id of a room; a null or empty id removes the entry. */
    public void putRoomActId(String relateId, String actId) {
        if (relateId == null) {
            return;
        }
        if (actId == null || actId.isEmpty()) {
            roomActIds.remove(relateId);
        } else {
            roomActIds.put(relateId, actId);
        }
    }
}
