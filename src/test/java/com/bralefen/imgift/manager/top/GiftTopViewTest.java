package com.bralefen.imgift.manager.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.imgift.manager.top.multimode.GiftMultiModeContainer;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The IM gift panel's top: the selected gift's title from the backend, the multi-mode strip, the platform rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftTopViewTest {

    @org.junit.Before
    public void initApp() {
        com.bralefen.base.BaseApplication.init(org.robolectric.RuntimeEnvironment.getApplication());
    }
    private static BackendStandIn backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static void answer(String path, String json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static GiftModel gift(String id, String name) {
        GiftModel gift = new GiftModel();
        gift.giftid = id;
        gift.giftname = name;
        gift.property = new GiftPropertyModel();
        return gift;
    }

    @Test
    public void selectedGiftShowsItsTitleFromTheBackend() throws Exception {
        answer("WALLET/GIFT_PICTORIAL_TITLE", "{\"errno\":0,\"data\":{\"giftid\":\"g1\","
                + "\"title\":{\"title_name\":\"星光冠名\",\"title_receiver\":{\"uid\":\"u9\",\"nickname\":\"小鹿\"}},"
                + "\"collection\":{\"starNum\":2,\"targetStr\":\"再收集1颗星\"}}}");
        GiftTopView top = new GiftTopView(RuntimeEnvironment.getApplication(), null);
        GiftEventCenter subject = new GiftEventCenter();
        top.bindEventSubject(subject);
        View title = top.findViewById(R.id.gift_title_view);

        GiftModel gift = gift("g1", "玫瑰");
        gift.get_extra = "1";
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", gift));
        waitUntil(() -> title.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, title.getVisibility());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/WALLET/GIFT_PICTORIAL_TITLE") && r.body.contains("g1")));
        assertEquals("玫瑰", ((TextView) title.findViewById(R.id.gift_title_name)).getText().toString());
        assertEquals("小鹿", ((TextView) title.findViewById(R.id.gift_title_receiver)).getText().toString());
        assertEquals("再收集1颗星", ((TextView) title.findViewById(R.id.gift_title_target)).getText().toString());

        // Unselecting hides the title again.
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_TOP, "test"));
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void multiModeGiftListsItsSubGiftsAndAClickSelectsOne() {
        GiftTopView top = new GiftTopView(RuntimeEnvironment.getApplication(), null);
        GiftEventCenter subject = new GiftEventCenter();
        top.bindEventSubject(subject);
        List<GiftEvent> changes = new ArrayList<>();
        subject.addObserver(e -> {
            if (e.type == GiftEvent.TYPE.GIFT_ITEM_VIEW_CHANGED) changes.add(e);
        });
        GiftMultiModeContainer strip = top.findViewById(R.id.gift_multi_mode_container);

        GiftModel main = gift("m1", "主礼物");
        main.property.business_id = 9;
        main.multiModelGiftList.add(gift("s1", "红"));
        main.multiModelGiftList.add(gift("s2", "蓝"));
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", main));

        assertEquals(View.VISIBLE, strip.getVisibility());
        RecyclerView list = strip.findViewById(R.id.gift_multi_mode_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 400);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("蓝", ((TextView) second.findViewById(R.id.gift_name)).getText().toString());

        second.performClick();
        assertEquals("s2", main.getRealGiftModel().giftid);
        assertEquals(1, changes.size());
        assertEquals("m1", changes.get(0).data);

        // A plain gift hides the strip.
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP, "test", gift("p1", "普通")));
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void platformsTwentyOneAndTwentyFourKeepTheTopHidden() {
        GiftTopView top = new GiftTopView(RuntimeEnvironment.getApplication(), null);
        GiftEventCenter subject = new GiftEventCenter();
        top.bindEventSubject(subject);

        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SWITCH_PLATFORM, "test", 24));
        top.setContentVisible(true);
        assertEquals(View.INVISIBLE, top.getVisibility());

        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SWITCH_PLATFORM, "test", 5));
        top.setContentVisible(true);
        assertEquals(View.VISIBLE, top.getVisibility());
        subject.postEvent(GiftEvent.create(GiftEvent.TYPE.SWITCH_PLATFORM, "test", "x"));
        assertEquals(View.VISIBLE, top.getVisibility());
    }
}
