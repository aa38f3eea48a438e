package com.zego.zegoavkit2.copyrightedmusic;

/**
 * Stand-in type of the classic Zego SDK (its native core is not in the build): the copyrighted
 * music module's request settings and kinds, handed to its JNI layer.
 */
public class ZegoCopyrightedMusic {
    public static class ZegoCopyrightedMusicConfig {
    }

    public static class ZegoCopyrightedMusicRequestConfig {
    }

    public static class ZegoCopyrightedMusicGetSharedConfig {
    }

    public enum ZegoCopyrightedMusicResourceType {
        Song(0), Accompaniment(1), AccompanimentClip(2), AccompanimentSegment(3);
        private final int value;

        ZegoCopyrightedMusicResourceType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum ZegoCopyrightedMusicVendorID {
        Default(0);
        private final int value;

        ZegoCopyrightedMusicVendorID(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
