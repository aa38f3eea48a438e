package com.bralefen.imchat.dealing;

import com.bralefen.imchat.bean.MessageBean;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends image messages one after another: each task hands its message and local file to
 * ImDealing, which uploads the picture and sends the message.
 */
public class ImageMsgDealing {

    private static final ImageMsgDealing INSTANCE = new ImageMsgDealing();

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static ImageMsgDealing getInstance() {
        return INSTANCE;
    }

    /** One image message waiting to be sent: the message, its local file and the picture's size. */
    public static class SendImageTask implements Runnable {
        public final MessageBean message;
        public final String path;
        public final int width;
        public final int height;

        public SendImageTask(MessageBean message, String path, int width, int height) {
            this.message = message;
            this.path = path;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            ImDealing.getInstance().sendMessageWithImage(message, path);
        }
    }

    public void addTask(SendImageTask task) {
        executor.execute(task);
    }

    /** Drops the image messages that have not started yet. */
    public void cancelAll() {
        executor.getQueue().clear();
    }
}
