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
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShown() {
        return shown;
    }

    /** A cleared screen hides the page; restoring it shows the page again if it is shown. */
    public void setClearScreen(boolean clearScreen) {
        View view = getView();
        if (view != null) {
            view.setVisibility(shown && !clearScreen ? View.VISIBLE : View.GONE);
        }
    }
}
