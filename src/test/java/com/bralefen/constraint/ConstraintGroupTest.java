package com.bralefen.constraint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Members keep their own visibility while the group shows and take the group's while it hides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConstraintGroupTest {

    @Test
    public void hidingTheGroupHidesMembersAndShowingRestoresTheirOwnVisibility() {
        Context context = ApplicationProvider.getApplicationContext();
        FrameLayout parent = new FrameLayout(context);
        View text = new View(context);
        text.setId(1);
        View icon = new View(context);
        icon.setId(2);
        parent.addView(text);
        parent.addView(icon);

        ConstraintGroup group = new ConstraintGroup(View.VISIBLE);
        assertSame(text, group.addView(parent, 1, View.GONE));
        assertSame(icon, group.addView(icon, 2, View.VISIBLE));
        assertEquals(View.GONE, text.getVisibility());

        group.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.INVISIBLE, icon.getVisibility());

        // A member shown while the group hides appears only when the group shows again.
        group.setViewVisibility(1, View.VISIBLE);
        assertEquals(View.INVISIBLE, text.getVisibility());
        group.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
