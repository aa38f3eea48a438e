package com.bralefen.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SexAgeViewTest {

    /** The sign follows the gender in either case; an unknown gender without age hides the view. */
    @Test
    public void showsSignAndAge() {
        SexAgeView view = new SexAgeView(RuntimeEnvironment.getApplication());
        view.setSexAge("f", 23);
        assertEquals("\u2640 23", view.getText().toString());
        view.setSexAge("M", 0);
        assertEquals("\u2642", view.getText().toString());
        view.setSexAge("", 0);
        assertEquals(View.GONE, view.getVisibility());
    }
}
