package com.bralefen.main.exploretag;

import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.List;

/**
 * The first page of an explore tab: the category's feeds and the banner cards (each may be null).
 */
public class CategoryBeanWithCard {
    public CategoryBean categoryBean;
    public List<CardInfo> cards;

    public CategoryBeanWithCard(CategoryBean categoryBean, List<CardInfo> cards) {
        this.categoryBean = categoryBean;
        this.cards = cards;
    }
}
