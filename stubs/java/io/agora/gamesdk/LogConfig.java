// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk;

import java.util.logging.Level;

/** Where and how much the engine logs. */
public class LogConfig {
    private final String filePath;
    private final int fileSizeInKB;
    private final Level level;

    public LogConfig(String filePath, int fileSizeInKB, Level level) {
        this.filePath = filePath;
        this.fileSizeInKB = fileSizeInKB;
        this.level = level;
    }

    public String getFilePath() { return filePath; }
    public int getFileSizeInKB() { return fileSizeInKB; }
    public Level getLevel() { return level; }
}
