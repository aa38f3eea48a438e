package com.bralefen.newimchat.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gender badge of the chat card shows the gender and the age from the birthday. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgChatCardGenderItemViewTest {

    @Test
    public void knownGenderShowsAgeAndUnknownGenderHidesTheIcon() {
        AuchorBean woman = new AuchorBean();
        woman.gender = "f";
        woman.birthday = "2000-01-01";
        MsgChatCardGenderItemView view = new MsgChatCardGenderItemView(RuntimeEnvironment.getApplication());
        assertTrue(view.bindAuthor(woman));
        TextView age = view.findViewById(R.id.tv_age);
        assertEquals(View.VISIBLE, age.getVisibility());
        assertTrue(Integer.parseInt(age.getText().toString()) >= 25);

        AuchorBean unknown = new AuchorBean();
        unknown.birthday = "";
        MsgChatCardGenderItemView other = new MsgChatCardGenderItemView(RuntimeEnvironment.getApplication());
        assertFalse(other.bindAuthor(unknown));
        assertEquals(View.GONE, other.findViewById(R.id.iv_gender).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.tv_age).getVisibility());
    }
}
