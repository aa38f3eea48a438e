package com.bralefen.topic;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.List;

/**
 * The first page of a topic: the category's feeds, the top card and the tag wall (each may be
 * null).
 */
public class CategoryBeanWithCardOrTags {
    public CategoryBean categoryBean;
    public CardBean cardBean;
    public List<String> tags;

    public CategoryBeanWithCardOrTags(CategoryBean categoryBean, CardBean cardBean, List<String> tags) {
        this.categoryBean = categoryBean;
        this.cardBean = cardBean;
        this.tags = tags;
    }
}
