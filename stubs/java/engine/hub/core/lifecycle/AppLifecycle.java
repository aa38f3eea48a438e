package engine.hub.core.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game SDK's app-state tracker: one shared instance with the app's display state
 * (UNKNOW until something reports one) and the observers that want to hear of changes.
 */
public class AppLifecycle {
    public enum AppState {
        UNKNOW, RESUME, PAUSE
    }

    public interface AppStateObserver {
        void onAppDisplayChanged(AppState appState);
    }

    public static final class Holder {
        public static final AppLifecycle INSTANCE = new AppLifecycle();

        private Holder() {
        }
    }

    public volatile AppState appState = AppState.UNKNOW;
    public final CopyOnWriteArrayList<AppStateObserver> observers = new CopyOnWriteArrayList<>();
}
