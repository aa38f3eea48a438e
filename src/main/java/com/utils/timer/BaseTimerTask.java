package com.utils.timer;

import java.util.TimerTask;

/** The work that a {@link BaseTimer} runs at each tick. */
public abstract class BaseTimerTask extends TimerTask {
}
