package com.bralefen.profile.ta.collection;

import static org.junit.Assert.assertEquals;

import com.bralefen.dynamicpublish.bean.DynamicCollectionBean;
import com.bralefen.profile.ta.collection.adapter.PersonalCollectionAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersonalCollectionAdapterTest {

    private static DynamicCollectionBean collection(String id) {
        DynamicCollectionBean bean = new DynamicCollectionBean();
        bean.setCollection_id(id);
        return bean;
    }

    // A drag swaps the two entries (the order the fragment then sends); a move past the end is ignored.
    @Test
    public void moveItemSwapsAndIgnoresOutOfRange() {
        PersonalCollectionAdapter adapter = new PersonalCollectionAdapter();
        adapter.setItems(Arrays.asList(collection("a"), collection("b"), collection("c")));
        adapter.moveItem(0, 2);
        adapter.moveItem(1, 3);
        assertEquals("c", adapter.getItems().get(0).getCollection_id());
        assertEquals("b", adapter.getItems().get(1).getCollection_id());
        assertEquals("a", adapter.getItems().get(2).getCollection_id());
    }
}
