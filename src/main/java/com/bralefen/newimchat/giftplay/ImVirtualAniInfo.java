/*
 * Holds a list of file paths handed out in order until a deadline. setDuration resets the cursor
 * and sets the deadline in elapsed-realtime milliseconds, and nextPath cycles through the paths
 * while time remains.
 */
package com.bralefen.newimchat.giftplay;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;

public class ImVirtualAniInfo {
    public ArrayList<String> paths = new ArrayList<>();
    public long expireTime = -1;
    private int index = 0;

    public boolean filesExist() {
        if (paths == null || paths.size() <= 0) return false;
        for (String path : paths) {

            File f = new File(path);
            if (!f.exists()) return false;

        }
        return true;
    }

    public String nextPath() {
        // && binds before ||, so this returns null for an empty list, or once the deadline has
        // passed and the current pass has ended; the last pass always finishes, e.g. with 3 paths
        // expiring at index 1, two more paths come out before null.
        if ((SystemClock.elapsedRealtime() > expireTime) && index >= paths.size() || paths.size() == 0) {
            return null;
        }
        if (index >= paths.size()) {
            index = 0;
        }
        return paths.get(index++);
    }

    public void setDuration(float du) {
        index = 0;
        expireTime = SystemClock.elapsedRealtime() + (long)
                (du * 1000);
    }

    public void addPaths(ArrayList<String> others) {
        if (paths != null)
            paths.addAll(others);
    }

}
