package com.bralefen.detail.equipment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EquipmentAndFansLabelViewTest {

    @Test
    public void showingEquipmentsTellsTheListenerAndShowsTheList() {
        EquipmentAndFansLabelView view = new EquipmentAndFansLabelView(ApplicationProvider.getApplicationContext());
        List<Boolean> told = new ArrayList<>();
        view.setSelectChangeListener(selected -> {
            told.add(selected);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(View.GONE, view.getEquipmentList().getVisibility());

        view.showEquipments(true);

        assertEquals(View.VISIBLE, view.getEquipmentList().getVisibility());
        assertEquals(1, told.size());
    }
}
