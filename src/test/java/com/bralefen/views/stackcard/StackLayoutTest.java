package com.bralefen.views.stackcard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.views.stackcard.transformer.AlphaTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StackLayoutTest {

    private static final class Holder extends StackLayout.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    @Test
    public void draggingTheTopCardFarEnoughSwipesItAway() {
        StackLayout stack = new StackLayout(ApplicationProvider.getApplicationContext());
        stack.setAdapter(new StackLayout.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(new TextView(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                ((TextView) holder.itemView).setText("card " + position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        stack.addPageTransformer(new AlphaTransformer());
        List<String> swipes = new ArrayList<>();
        stack.setOnSwipeListener((view, position, toRight, remaining) ->
                swipes.add(((TextView) view).getText() + " " + toRight + " " + remaining));
        stack.layout(0, 0, 300, 400);

        TextView top = (TextView) stack.getChildAt(stack.getChildCount() - 1);
        assertEquals("card 0", top.getText().toString());
        assertEquals(1f, top.getAlpha(), 0.001f);
        assertEquals(3, stack.getChildCount());

        drag(stack, 150, 200);
        assertEquals(0, stack.getCurrentItem());
        drag(stack, 150, 290);
        assertEquals(List.of("card 0 true 4"), swipes);
        assertEquals(1, stack.getCurrentItem());
        assertEquals("card 1", ((TextView) stack.getChildAt(stack.getChildCount() - 1)).getText().toString());
    }

    private static void drag(StackLayout stack, float fromX, float toX) {
        stack.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        stack.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        stack.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
