package com.bralefen.ogre;

import com.bralefen.video_render.widget.ogre.Virtual3DLayer;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualpreload.VirtualResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One render request at a time: each request takes a new token, which cancels the one before. A
 * request runs only when every resource unit it names is installed under the resource folder.
 */
public class VirtualRenderSession {
    public interface Failure {
        void onFailure(String reason);
    }

    private long current;
    private VirtualResourceLoader.EditorSession editorSession;

    public synchronized long newToken() {
        return ++current;
    }

    public synchronized void cancel() {
        current++;
    }

    public synchronized boolean isActive(long token) {
        return token == current;
    }

    public void prepareResources(long token, Callable<Collection<String>> resources, Runnable onReady, Failure onFailure) {
        List<String> missing = new ArrayList<>();
        try {
            Collection<String> units = resources.call();
            if (units != null) {
                for (String unit : units) {
                    if (unit != null && !unit.isEmpty() && !new File(VirtualConfig.getResourceDir() + unit).exists()) {
                        missing.add(unit);
                    }
                }
            }
        } catch (Exception e) {
            if (isActive(token)) {
                onFailure.onFailure(String.valueOf(e.getMessage()));
            }
            return;
        }
        if (!isActive(token)) {
            return;
        }
        if (missing.isEmpty()) {
            onReady.run();
        } else {
            onFailure.onFailure("missing " + missing);
        }
    }

    /** Holds the editor's resource session; true when it is another one than the session held. */
    public synchronized boolean updateEditorSession(VirtualResourceLoader.EditorSession session) {
        if (session == editorSession) {
            return false;
        }
        editorSession = session;
        return true;
    }

    /** Runs onStop once the retired layer is released (or there was none), else tells onFailure. */
    public void runAfterRelease(Virtual3DLayer retired, Runnable onStop, Failure onFailure) {
        if (retired == null || retired.isReleased()) {
            onStop.run();
        } else {
            onFailure.onFailure("layer not released");
        }
    }
}
