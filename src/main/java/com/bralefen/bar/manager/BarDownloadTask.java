/*
 * Runnable base carrying an integer task id fixed at construction; subclasses supply run().
 */
package com.bralefen.bar.manager;

public abstract class BarDownloadTask implements Runnable {

    private int taskId;

    public BarDownloadTask(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

}
