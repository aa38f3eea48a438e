package com.bralefen.detail.livingback;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The room's "back to living" page; the room tells it whether the room is shown and it follows.
 */
public class LivingBackFragment extends Fragment {
    private boolean shown;

    public void setShown(boolean shown) {
        this.shown = shown;
        View view = getView();
        if (view != null) {
            view.setVisibility(shown && !clearScreen ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShown() {
        return shown;
    }

    /** A cleared room screen hides the living-back entry and brings it back after. */
    private boolean clearScreen;

    public void setClearScreen(boolean clear) {
        clearScreen = clear;
        View view = getView();
        if (view != null) {
            view.setVisibility(shown && !clear ? View.VISIBLE : View.GONE);
        }
    }
}
