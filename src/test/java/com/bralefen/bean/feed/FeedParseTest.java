package com.bralefen.bean.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.bralefen.bean.DividerFeed;
import com.bralefen.bean.TagsBannerFeed;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Feed items as a feed list hands them to BaseFeed.fromJSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParseTest {

    private static final String FORWARD = "{\"type\":5,\"big_window_style\":3,"
            + "\"author\":{\"uid\":\"7\",\"nickname\":\"Ann\"},"
            + "\"feed\":{\"relateid\":\"f5\",\"origin_status\":1,"
            + "\"origin\":{\"type\":3,\"feed\":{\"relateid\":\"i3\",\"watches\":42,"
            + "\"images\":[{\"image\":\"https://img/1.png\",\"width\":10,\"height\":20},"
            + "{\"image\":\"https://img/2.png\"}]}}}}";

    @Test
    public void forwardCarriesItsOriginThroughJsonAndParcel() throws Exception {
        BaseFeed feed = BaseFeed.fromJSON(new JSONObject(FORWARD));
        assertTrue(feed instanceof ForwardFeed);
        ForwardFeed forward = (ForwardFeed) feed;
        assertEquals("f5", forward.relateid);
        assertEquals(1, forward.big_window_style);
        assertFalse(forward.isOriginDeleted());
        assertTrue(forward.getRealFeed() instanceof ImageFeed);
        assertEquals(2, ((ImageFeed) forward.getRealFeed()).images.size());

        Parcel parcel = Parcel.obtain();
        forward.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BaseFeed back = BaseFeed.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(back instanceof ForwardFeed);
        assertEquals(BaseFeed.TYPE_IMAGE, ((ForwardFeed) back).origin.type);
        assertEquals(2, ((ImageFeed) ((ForwardFeed) back).origin).images.size());
    }

    @Test
    public void dividerAndTagsBannerKeepTheirFieldsThroughAParcel() throws Exception {
        DividerFeed divider = DividerFeed.fromJSON(new JSONObject("{\"title\":\"Hot\",\"name\":\"rooms\"}"));
        divider.relateid = "d1";
        DividerFeed dividerBack = (DividerFeed) BaseFeed.CREATOR.createFromParcel(parceled(divider));
        assertEquals("Hot", dividerBack.title);
        assertEquals("rooms", dividerBack.name);
        dividerBack = DividerFeed.CREATOR.createFromParcel(parceled(divider));
        assertEquals("d1", dividerBack.relateid);
        assertEquals("rooms", dividerBack.name);

        TagsBannerFeed tags = TagsBannerFeed.fromJSON(
                new JSONObject("{\"type\":21,\"tags\":[{\"name\":\"a\"},{\"name\":\"b\"}]}"));
        tags.relateid = "t1";
        TagsBannerFeed tagsBack = TagsBannerFeed.CREATOR.createFromParcel(parceled(tags));
        assertEquals("t1", tagsBack.relateid);
        assertEquals(21, tagsBack.type);
        assertEquals("b", tagsBack.tags.get(1).name);
    }

    private static Parcel parceled(BaseFeed feed) {
        Parcel parcel = Parcel.obtain();
        feed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void deletedOriginAndUnknownOrWrongTypes() throws Exception {
        ForwardFeed deleted = (ForwardFeed) BaseFeed.fromJSON(
                new JSONObject("{\"type\":5,\"feed\":{\"relateid\":\"f6\",\"origin_status\":2}}"));
        assertTrue(deleted.isOriginDeleted());

        BaseFeed unknown = BaseFeed.fromJSON(new JSONObject("{\"type\":999,\"feed\":{\"relateid\":\"u\"}}"));
        assertTrue(unknown instanceof UnKnwonFeed);
        assertEquals(999, unknown.type);
        assertEquals("u", unknown.relateid);

        BaseFeed wrongType = BaseFeed.fromJSON(new JSONObject("{\"type\":\"live\"}"));
        assertTrue(wrongType instanceof UnKnwonFeed);
        assertEquals(BaseFeed.FEED_STYLE_SQUARE, wrongType.feed_style);
    }

    @Test
    public void headlineKeepsItsItemsThroughParcel() throws Exception {
        BaseFeed feed = BaseFeed.fromJSON(new JSONObject(
                "{\"type\":18,\"data\":[{\"title\":\"a\"},{\"title\":\"b\"}]}"));
        BaseFeed back = BaseFeed.CREATOR.createFromParcel(parceled(feed));
        assertEquals(2, ((HeadLineFeed) back).getData().size());
        assertEquals("b", ((HeadLineFeed) back).getData().get(1).getTitle());
    }

    @Test
    public void pkItemsKeepTheirAudienceThroughParcel() throws Exception {
        PKFourLiveFeed feed = PKFourLiveFeed.Companion.fromJSON(new JSONObject("{\"pk_feeds\":["
                + "{\"feed\":{\"relateid\":\"a\",\"audiences\":[\"u1\",{\"avatar\":\"u2\"}]}},"
                + "{\"feed\":{\"relateid\":\"b\"}}]}"));
        PKFourLiveFeed back = PKFourLiveFeed.CREATOR.createFromParcel(parceled(feed));
        assertEquals(2, back.pkFeeds.size());
        assertEquals(Arrays.asList("u1", "u2"), ((PKItemLiveFeed) back.pkFeeds.get(0)).getAudienceAvatarList());
        assertEquals("b", back.pkFeeds.get(1).relateid);
    }

    @Test
    public void topCarouselKeepsItsCarouselThroughParcel() throws Exception {
        TopCarouselFeed feed = TopCarouselFeed.fromJSON(new JSONObject("{\"feeds_frame_color\":\"#ff0000\","
                + "\"carousel_feeds\":[{\"type\":1,\"feed\":{\"relateid\":\"l1\"}}]}"));
        TopCarouselFeed back = TopCarouselFeed.CREATOR.createFromParcel(parceled(feed));
        assertEquals("l1", back.carouselFeeds.get(0).relateid);
        assertEquals("#ff0000", back.getFeeds_frame_color());
    }

    @Test
    public void partyRoomKeepsItsRoomAndLivesThroughParcel() throws Exception {
        PartyRoomFeed feed = PartyRoomFeed.fromJSON(new JSONObject("{\"attr\":{\"title\":\"Party\"},"
                + "\"feed_data\":[{\"type\":1,\"feed\":{\"relateid\":\"l1\"}}]}"));
        PartyRoomFeed back = PartyRoomFeed.CREATOR.createFromParcel(parceled(feed));
        assertEquals("Party", back.partyRoomBean.getTitle());
        assertEquals("l1", back.liveFeeds.get(0).relateid);
    }
}
