package com.bralefen.lashou.nobilityconfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The nobility ranks' configuration, by noble id. Nothing in the tree loads a configuration yet,
 * so a rank without one answers an empty configuration (no name).
 */
public class NobilityManager {

    private static final NobilityManager INSTANCE = new NobilityManager();

    private final Map<String, NobilityConfiguration> configurations = new ConcurrentHashMap<>();

    public static NobilityManager getInstance() {
        return INSTANCE;
    }

    /** The configuration of the rank; never null. */
    public NobilityConfiguration getNobilityConfiguration(String nobleId) {
        NobilityConfiguration configuration = nobleId == null ? null : configurations.get(nobleId);
        return configuration != null ? configuration : new NobilityConfiguration(nobleId, "");
    }

    /**
     * The rank's level, for comparing a user's rank with a gift's: the numeric noble id (0 for none
     * or one that is not a number, so a gift without a rank, -1, is open to all).
     */
    public int getNobleLevel(String nobleId) {
        try {
            return nobleId == null ? 0 : Integer.parseInt(nobleId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One rank's configuration: its id and shown name. */
    public static class NobilityConfiguration {
        private final String nobleId;
        private final String nobleName;

        public NobilityConfiguration(String nobleId, String nobleName) {
            this.nobleId = nobleId;
            this.nobleName = nobleName;
        }

        public String getNobleId() {
            return nobleId;
        }

        public String getNobleName() {
            return nobleName;
        }
    }
}
