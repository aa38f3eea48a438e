package com.bralefen.views.emojiedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditInputViewTest {

    private static TextView findSend(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findSend(((ViewGroup) v).getChildAt(i), label);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Send hands the trimmed text to the listener and empties the box; while chat is forbidden nothing is sent. */
    @Test
    public void sendHandsTextToListenerUnlessChatForbidden() {
        android.content.Context ctx = ApplicationProvider.getApplicationContext();
        EditInputView view = new EditInputView(ctx);
        view.initView();
        final List<String> sent = new ArrayList<>();
        view.setInputTextListener(new EditInputView.InputTextListener() {
            @Override
            public void onInputTextChanged(String text) {
                sent.add(text);
            }
        });
        TextView send = findSend(view, ctx.getString(com.bralefen.R.string.edit_input_send));
        view.setChatEnabled(false);
        view.setInputText("hello ");
        send.performClick();
        assertTrue(sent.isEmpty());

        view.setChatEnabled(true);
        send.performClick();
        assertEquals(1, sent.size());
        assertEquals("hello", sent.get(0));
        assertEquals("", view.getInputText());
    }
}
