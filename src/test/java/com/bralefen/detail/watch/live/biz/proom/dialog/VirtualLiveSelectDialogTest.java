package com.bralefen.detail.watch.live.biz.proom.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.view.VirtualLiveSelectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualLiveSelectDialogTest {

    private final List<Integer> confirmedTypes = new ArrayList<>();
    private VirtualLiveSelectDialog dialog;
    private VirtualLiveSelectView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new VirtualLiveSelectDialog(activity, 0);
        view = new VirtualLiveSelectView(activity);
        view.setSelectListener(new VirtualLiveSelectView.VirtualSelectListener() {
            @Override
            public void onSelected(VirtualLiveSelectInfo info, int type) {
            }

            @Override
            public void onMetaChanged(boolean isMeta) {
            }

            @Override
            public void onConfirmed(VirtualLiveSelectInfo info, int type) {
                confirmedTypes.add(type);
            }

            @Override
            public void onClose() {
            }
        });
        dialog.setContentView(view);
    }

    /** The reused dialog follows the kind asked for each time before it is shown. */
    @Test
    public void startAndStopSelectionSwitchBetweenBackgroundsAndRoles() {
        dialog.startSelection();
        dialog.show();
        assertFalse(view.getSelectRole());
        assertEquals("选择背景", ((TextView) view.getChildAt(0)).getText().toString());
        clickConfirm();

        dialog.stopSelection();
        assertTrue(view.getSelectRole());
        assertEquals("选择形象", ((TextView) view.getChildAt(0)).getText().toString());
        clickConfirm();

        assertEquals(2, confirmedTypes.size());
        assertEquals(VirtualLiveSelectView.TYPE_BACKGROUND, (int) confirmedTypes.get(0));
        assertEquals(VirtualLiveSelectView.TYPE_ROLE, (int) confirmedTypes.get(1));
    }

    @Test
    public void selectionBeforeAnyContentDoesNothing() {
        VirtualLiveSelectDialog empty = new VirtualLiveSelectDialog(view.getContext(), 0);
        empty.startSelection();
        empty.stopSelection();
        assertTrue(view.getSelectRole());
    }

    @Test(expected = ClassCastException.class)
    public void otherContentViewIsRefused() {
        dialog.setContentView(new View(view.getContext()));
    }

    private void clickConfirm() {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && "确定".contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no confirm button");
    }
}
