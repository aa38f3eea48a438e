package com.bralefen.live.view.sticker.v2;

import android.os.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * The running timers of the room's program stickers, by sticker id; cleared when the room closes.
 */
public class ProgramTimerManager {
    public static final Companion Companion = new Companion();

    private static ProgramTimerManager instance;

    private final Map<String, CountDownTimer> timers = new HashMap<>();

    public static class Companion {
        public ProgramTimerManager getInstance() {
            if (instance == null) {
                instance = new ProgramTimerManager();
            }
            return instance;
        }
    }

    public void put(String id, CountDownTimer timer) {
        CountDownTimer old = timers.put(id, timer);
        if (old != null) {
            old.cancel();
        }
    }

    public void clear() {
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
    }
}
