package com.bralefen.imchat.dealing;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.pickimage.PickImageActivity;
import com.bralefen.manager.EventBusManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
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

    /** Sends each picked picture to uid as its own image message. */
    public void sendImages(String uid, List<PickImageActivity.GalleryItem> items) {
        for (PickImageActivity.GalleryItem item : items) {
            sendImage(uid, item.filePath, item.originWidth, item.originHeight);
        }
    }

    /**
     * Stores an outgoing image message (the local file in url1, the picture's size in url2, as
     * resendImage reads them), shows it and queues its upload and sending.
     */
    public void sendImage(String uid, String path, int width, int height) {
        JSONObject size = new JSONObject();
        try {
            size.put("width", width);
            size.put("height", height);
        } catch (JSONException e) {
            return;
        }
        MessageBean bean = ImApi.getInstance().buildOutgoingMessage("", uid, ImConst.imageMessageText,
                MessageBean.TYPE_IMAGE, path, size.toString());
        MessageBean saved = MsgManager.getInstance().saveMessage(bean);
        EventBusManager.getInstance().getEventBus().post(saved.clone());
        addTask(new SendImageTask(saved, path, width, height));
    }

    /** Drops the image messages that have not started yet. */
    public void cancelAll() {
        executor.getQueue().clear();
    }
}
