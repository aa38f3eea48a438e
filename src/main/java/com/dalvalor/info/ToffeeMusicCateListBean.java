package com.dalvalor.info;

import java.util.List;

/**
 * The music categories: each entry's title, picture, link (its query holds the category id) and id.
 */
public class ToffeeMusicCateListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String title;
        private String img;
        private String uri;
        private String id;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getUri() {
            return uri;
        }

        public String getId() {
            return id;
        }
    }
}
