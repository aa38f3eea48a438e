/*
 * Declares one callback, onPull, which takes a single int argument named pullY.
 */
package com.bralefen.fansgroup.view;

public interface FansGroupListView$OnActionListener {
        void onPull(int pullY);
    }
