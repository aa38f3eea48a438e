package com.bralefen.imchat.face.model;

import java.util.ArrayList;
import java.util.List;

public class EmojiTypeListModel {
    /**
     * pageCount is the number of emojis per page, not pages.size(); the emoji panel builds its
     * grid columns from it. currentPage is the type's kind: 0 emojis, 1 level-gated GIFs, 2 the
     * hot GIF package.
     */
    public List<EmojiPageModel> pages = new ArrayList<EmojiPageModel>();
    public int typeId;
    public int currentPage = 0;
    public int pageCount;
}
