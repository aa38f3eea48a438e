package com.bralefen.beauty.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeautyEngineChooseItemViewTest {

    /** Choosing an engine shows its frame and check mark and colours its name; unchoosing hides them. */
    @Test
    public void chosenStateIsMirroredByFrameCheckAndName() {
        Application app = ApplicationProvider.getApplicationContext();
        BeautyEngineChooseItemView item = new BeautyEngineChooseItemView(app, null);
        item.bind("engine", R.color.color_text_normal);
        TextView name = item.findViewById(R.id.engine_name);
        assertEquals("engine", name.getText().toString());

        item.setChosen(true);
        assertTrue(item.isChosen());
        assertEquals(View.VISIBLE, item.findViewById(R.id.select_frame).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.select_check).getVisibility());
        assertEquals(app.getResources().getColor(R.color.color_text_selected), name.getCurrentTextColor());

        item.setChosen(false);
        assertFalse(item.isChosen());
        assertEquals(View.GONE, item.findViewById(R.id.select_check).getVisibility());
        assertEquals(app.getResources().getColor(R.color.color_text_normal), name.getCurrentTextColor());
    }
}
