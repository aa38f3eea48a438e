package com.bralefen.laboratory;

/** Told when a laboratory item's button is pressed: the item's name, its title and the action (1). */
public interface IEvaluateClickListener {
    void onEvaluateClick(String name, String title, int type);
}
