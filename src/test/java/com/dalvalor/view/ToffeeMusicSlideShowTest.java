package com.dalvalor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bralefen.R;
import com.dalvalor.info.ToffeeMusicItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The music slide show: a first tap on a song's mark selects it (its delete button shows), the next makes it the playing one. */
@RunWith(RobolectricTestRunner.class)
public class ToffeeMusicSlideShowTest {

    @Test
    public void tapsSelectThenPlayTheSong() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ToffeeMusicSlideShow show = new ToffeeMusicSlideShow(activity, null);
        activity.setContentView(show);
        List<String> told = new ArrayList<>();
        show.setPageChangedListener(new ToffeeMusicSlideShow.OnPageChangedListener() {
            @Override
            public void onPageChanged(int position) {
                told.add("page " + position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        show.setMusicChangeListener(new ToffeeMusicSlideShow.OnMusicChangeListener() {
            @Override
            public void onMusicSelected(int position, boolean add) {
                told.add("music " + position + " " + add);
            }

            @Override
            public void onMusicDeleted(int position) {
                told.add("deleted " + position);
            }
        });
        ArrayList<ToffeeMusicItemBean> songs = new ArrayList<>();
        songs.add(new ToffeeMusicItemBean());
        songs.add(new ToffeeMusicItemBean());
        show.setMusicItems(songs);
        layOut(show);

        View page = show.findViewById(R.id.toffee_music_page);
        page.findViewById(R.id.toffee_music_select).performClick();
        layOut(show);
        assertEquals(View.VISIBLE, page.findViewById(R.id.toffee_music_delete).getVisibility());
        page.findViewById(R.id.toffee_music_delete).performClick();

        page.findViewById(R.id.toffee_music_select).performClick();
        layOut(show);
        assertEquals(View.GONE, page.findViewById(R.id.toffee_music_delete).getVisibility());
        assertEquals("[page 0, deleted 0, music 0 true]", told.toString());
        controller.pause().stop().destroy();
    }

    /** The pager builds and rebuilds its pages in a layout pass. */
    private static void layOut(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
