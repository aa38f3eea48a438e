package net.melraro.gdxImpl;

/** File path helpers of the libGDX scenes. */
public class RDBaseFile {
    /** Joins a folder and a name with one separator: ("a/", "b") and ("a", "b") both give "a/b". */
    public static String JoinString(String path, String name) {
        if (path == null || path.isEmpty()) {
            return name;
        }
        if (name == null || name.isEmpty()) {
            return path;
        }
        boolean slashEnd = path.endsWith("/");
        boolean slashStart = name.startsWith("/");
        if (slashEnd && slashStart) {
            return path + name.substring(1);
        }
        return slashEnd || slashStart ? path + name : path + "/" + name;
    }

    /** Whether a file or folder is at path. */
    public static boolean IsExist(String path) {
        return path != null && new java.io.File(path).exists();
    }
}
