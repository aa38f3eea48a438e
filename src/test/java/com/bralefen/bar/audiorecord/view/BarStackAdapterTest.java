package com.bralefen.bar.audiorecord.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.bean.VoiceTopicBean;
import com.bralefen.views.stackcard.StackLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recording topics stack: cards show loading until topics arrive, then the topic (or the guide
 * text for id "0"); an error card asks for the topics again when tapped and turns back to loading.
 */
@RunWith(RobolectricTestRunner.class)
public class BarStackAdapterTest {

    private static VoiceTopicBean topic(String id, String title, String content) {
        VoiceTopicBean bean = new VoiceTopicBean();
        bean.id = id;
        bean.topic = title;
        bean.content = content;
        return bean;
    }

    /** The top card is the stack's last child. */
    private static View topCard(StackLayout stack) {
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    @Test
    public void cardsFollowTheStateAndAnErrorTapAsksAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StackLayout stack = new StackLayout(activity);
        BarStackAdapter adapter = new BarStackAdapter();
        final int[] refreshes = {0};
        adapter.setListener(() -> refreshes[0]++);
        stack.setAdapter(adapter);

        assertEquals(View.VISIBLE, topCard(stack).findViewById(R.id.stack_loading).getVisibility());

        adapter.setTopics(Arrays.asList(topic("0", "", "Read it aloud"), topic("7", "Night", "A song")));
        adapter.setState(1);
        View guide = topCard(stack);
        assertEquals(View.GONE, guide.findViewById(R.id.stack_loading).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.stack_item_content_guide).getVisibility());
        assertEquals("Read it aloud", ((TextView) guide.findViewById(R.id.stack_item_content_guide)).getText().toString());
        View second = stack.getChildAt(stack.getChildCount() - 2);
        assertEquals("Night", ((TextView) second.findViewById(R.id.stack_item_title)).getText().toString());

        // A tap outside the error state does nothing.
        topCard(stack).performClick();
        assertEquals(0, refreshes[0]);

        adapter.setState(2);
        assertEquals(View.VISIBLE, topCard(stack).findViewById(R.id.stack_item_error_title).getVisibility());
        topCard(stack).performClick();
        assertEquals(1, refreshes[0]);
        assertEquals(0, adapter.state);
        assertEquals(View.VISIBLE, topCard(stack).findViewById(R.id.stack_loading).getVisibility());
    }
}
