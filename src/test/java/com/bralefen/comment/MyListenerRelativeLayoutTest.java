package com.bralefen.comment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyListenerRelativeLayoutTest {

    @Test
    public void keyboardUpHidesTheToolbarAndKeyboardDownShowsIt() {
        List<String> calls = new ArrayList<>();
        MyListenerRelativeLayout layout = new MyListenerRelativeLayout(ApplicationProvider.getApplicationContext());
        layout.setKeyboardListener(new CommentListener() {
            @Override public void showToolbar() { calls.add("show"); }
            @Override public void hideToolbar() { calls.add("hide"); }
        });

        layout.layout(0, 0, 100, 1000);
        layout.layout(0, 0, 100, 600);
        layout.layout(0, 0, 100, 700);
        layout.layout(0, 0, 100, 1000);

        assertEquals(Arrays.asList("show", "hide", "show"), calls);
    }
}
