package com.bralefen.imchat.face.model;

import java.util.ArrayList;
import java.util.List;

public class EmojiTypeListModel {
    /**
     * pageCount is kept apart from pages.size() and can differ from it; currentPage starts at 0.
     */
    public List<EmojiPageModel> pages = new ArrayList<EmojiPageModel>();
    public int typeId;
    public int currentPage = 0;
    public int pageCount;
}
