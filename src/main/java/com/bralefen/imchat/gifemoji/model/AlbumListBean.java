package com.bralefen.imchat.gifemoji.model;

import java.util.List;

/**
 * The answer of Chat/GIF_ALBUM_LIST as cached by GifManager: the hot GIF albums, each with its
 * title and cover picture.
 */
public class AlbumListBean {
    private List<AlbumsBean> albums;

    public List<AlbumsBean> getAlbums() {
        return albums;
    }

    public static class AlbumsBean {
        private String title;
        private String coverpic;

        public String getTitle() {
            return title;
        }

        public String getCoverpic() {
            return coverpic;
        }
    }
}
