/*
 * Holds seven boolean display flags for a live room. An instance can be created empty, through the
 * positional constructor, or through the Builder, whose chained setters fill fields that build
 * copies into a new instance.
 */
package com.prinono.zego;

public class LiveMode {
    /**
     * The three explicit false values match Java's default, the same as the four uninitialised
     * flags.
     */
    public boolean isLandscape = false;
    public boolean isGame = false;
    public boolean isClearMode = false;
    public boolean isRecord;
    public boolean isProom;
    public boolean isSpecial;
    public boolean isSimpleUI;

    @Override
    public String toString() {
        return "LiveMode{" +
                "isSpecial=" + isSpecial +
                ", isProom=" + isProom +
                ", isLandscape=" + isLandscape +
                ", isGame=" + isGame +
                ", isClearMode=" + isClearMode +
                ", isRecord=" + isRecord +
                ", isSimpleUI=" + isSimpleUI +
                '}';
    }

    public LiveMode() {
    }

    /**
     * Copies the values, so changing the Builder after build does not affect instances already
     * built.
     */
    private LiveMode(Builder builder) {
        isLandscape = builder.isLandscape;
        isGame = builder.isGame;
        isClearMode = builder.isClearMode;
        isRecord = builder.isRecord;
        isProom = builder.isProom;
        isSpecial = builder.isSpecial;
        isSimpleUI = builder.isSimpleUI;
    }

    /**
     * Seven positional booleans in the order landscape, game, clear mode, record, proom, special,
     * simpleUI. Swapping two arguments compiles without error.
     */
    @Deprecated
    public LiveMode(boolean isLandscape, boolean isGame, boolean isClearMode, boolean isRecord, boolean isProom, boolean isSpecial, boolean isSimpleUI) {
        this.isLandscape = isLandscape;
        this.isGame = isGame;
        this.isClearMode = isClearMode;
        this.isRecord = isRecord;
        this.isProom = isProom;
        this.isSpecial = isSpecial;
        this.isSimpleUI = isSimpleUI;
    }

    /**
     * Any flag that is never set stays false. One Builder can build several instances.
     */
    public static class Builder {
        private boolean isLandscape;
        private boolean isGame;
        private boolean isClearMode;
        private boolean isRecord;
        private boolean isProom;
        private boolean isSpecial;
        private boolean isSimpleUI;

        public LiveMode build() {
            return new LiveMode(this);
        }

        public com.prinono.zego.LiveMode.Builder isLandscape(boolean isLandscape) {
            this.isLandscape = isLandscape;
            // Returns this Builder so that calls can be chained.
            return Builder.this;
        }

        public com.prinono.zego.LiveMode.Builder isGame(boolean isGame) {
            this.isGame = isGame;
            return Builder.this;
        }

        public com.prinono.zego.LiveMode.Builder isClearMode(boolean isClearMode) {
            this.isClearMode = isClearMode;
            return Builder.this;
        }

        public com.prinono.zego.LiveMode.Builder isRecord(boolean isRecord) {
            this.isRecord = isRecord;
            return Builder.this;
        }

        public com.prinono.zego.LiveMode.Builder isProom(boolean isProom) {
            this.isProom = isProom;
            return Builder.this;
        }

        public com.prinono.zego.LiveMode.Builder isSpecial(boolean isSpecial) {
            this.isSpecial = isSpecial;
            return Builder.this;
        }

        public com.prinono.zego.LiveMode.Builder isSimpleUI(boolean isSimpleUI) {
            this.isSimpleUI = isSimpleUI;
            return Builder.this;
        }
    }
}
