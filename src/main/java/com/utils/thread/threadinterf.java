package com.utils.thread;

/** A task that threadpool runs once on its own looper thread; answers 0 on success. */
public interface threadinterf {
    int regist();
}
