package com.bralefen.imchat.gifemoji.model;

import com.lidroid.xutils.BaseBean;

/**
 * The answer of Chat/GIF_SEARCH: the GIFs found, each as a thumbnail and an original image.
 */
public class HotGifListBean extends BaseBean {

    public static class EmojiBean {
        private ImageBean thumb;
        private ImageBean origin;

        public ImageBean getThumb() {
            return thumb;
        }

        public ImageBean getOrigin() {
            return origin;
        }
    }

    public static class ImageBean {
        private String gif;

        public String getGif() {
            return gif;
        }
    }
}
