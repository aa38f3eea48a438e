package com.bralefen.constraint;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

/**
 * Views of one layout that are shown and hidden together. Each member keeps its own visibility;
 * while the group is visible the members show their own visibility, while it is hidden (INVISIBLE
 * or GONE) every member takes the group's visibility. Showing the group again restores each
 * member's own visibility.
 */
public class ConstraintGroup {

    private final SparseArray<View> views = new SparseArray<>();
    private final SparseIntArray ownVisibility = new SparseIntArray();
    private int visibility;

    /**
     * @param visibility the group's visibility at the start (View.VISIBLE, INVISIBLE or GONE)
     */
    public ConstraintGroup(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Adds the view with this id: {@code view} itself when it has the id, else the descendant of
     * {@code view} with it. Returns the member, or null when no such view exists.
     */
    public View addView(View view, int id, int visibility) {
        if (view == null) {
            return null;
        }
        View member = view.findViewById(id);
        if (member == null) {
            return null;
        }
        views.put(id, member);
        ownVisibility.put(id, visibility);
        apply(id);
        return member;
    }

    /** Adds the descendant of {@code parent} with this id; see {@link #addView(View, int, int)}. */
    public View addViewById(View parent, int id, int visibility) {
        return addView(parent, id, visibility);
    }

    /** Sets one member's own visibility; it shows only while the group is visible. */
    public void setViewVisibility(int id, int visibility) {
        if (views.get(id) == null) {
            return;
        }
        ownVisibility.put(id, visibility);
        apply(id);
    }

    /** Sets the group's visibility and applies it to every member. */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
        for (int i = 0; i < views.size(); i++) {
            apply(views.keyAt(i));
        }
    }

    public int getVisibility() {
        return visibility;
    }

    private void apply(int id) {
        View view = views.get(id);
        if (view != null) {
            view.setVisibility(visibility == View.VISIBLE ? ownVisibility.get(id) : visibility);
        }
    }
}
