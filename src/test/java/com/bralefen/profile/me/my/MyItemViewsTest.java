package com.bralefen.profile.me.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bralefen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The me screen's card and function rows take their label, Ky view and extra layout from their attributes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyItemViewsTest {

    @Test
    public void rowsShowTheirAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        AttributeSet card = Robolectric.buildAttributeSet().addAttribute(R.attr.myCardText, "我的卡片").build();
        assertEquals("我的卡片", ((TextView) new MyCardItemView(app, card).findViewById(R.id.Y50)).getText().toString());

        AttributeSet row = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.myFunctionText, "设置")
                .addAttribute(R.attr.myFunctionShowKy, "false")
                .addAttribute(R.attr.myFunctionLayout, "@layout/si")
                .build();
        MyFunctionItemView view = new MyFunctionItemView(app, row);
        assertEquals("设置", ((TextView) view.findViewById(R.id.Y50)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.Ky).getVisibility());
        LinearLayout container = view.findViewById(R.id.GB);
        assertEquals(3, container.getChildCount());
        assertEquals(R.id.Y50, container.getChildAt(0).getId());
        assertTrue(container.getChildAt(1).findViewById(R.id.OS) != null);
    }

    @Test
    public void withoutAttributesTheKyViewShowsAndNothingIsAdded() {
        MyFunctionItemView view = new MyFunctionItemView(RuntimeEnvironment.getApplication(), null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.Ky).getVisibility());
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.GB)).getChildCount());
        assertEquals("", ((TextView) view.findViewById(R.id.Y50)).getText().toString());
    }
}
